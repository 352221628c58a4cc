/*
 * Handles JPush broadcasts and acts only when the user opens a notification. It reads the JSON
 * extra, picks a screen from its objtype field and starts that activity with objvalue as its
 * input. Recipe pushes open RecipeDetailActivity and url pushes open WebsiteActivity. Anything
 * else opens WelcomeActivity, including empty fields or JSON that cannot be parsed.
 */
package com.torvirex.mw_hongbei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torvirex.mw_hongbei.app.RecipeDetailActivity;
import com.torvirex.mw_hongbei.app.WebsiteActivity;
import com.torvirex.mw_hongbei.app.WelcomeActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JPReceiver extends BroadcastReceiver {
    private static final String TAG = "JPR";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras carry the JPush payload: for an opened notification they hold the custom JSON
        // extra and the notification title.
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());

        // Every other action is only logged.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            // The custom extra is expected to be a JSON object string with objtype and objvalue;
            // the title becomes the page name for url pushes.
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String app_name=bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String type,value;
            try{
                JSONTokener jsonParser =new JSONTokener(extra);
                // The cast throws if the extra is a JSON array or a plain value, and getString
                // below throws if a key is missing; both cases land in the catch and open the
                // welcome screen.
                JSONObject dict = (JSONObject)jsonParser.nextValue();
                type = dict.getString("objtype");
                value = dict.getString("objvalue");
                Log.e(TAG,"type:"+type);
                Log.e(TAG,"value:"+value);
                // An empty type or value also falls back to the welcome screen.
                if (type!=null&&!type.equals("")&&value!=null&&!value.equals(""))
                {
                    if (type.equals("recipe")){
                        Intent i = new Intent(context,RecipeDetailActivity.class );
                        // Passes ispushed=1 and objvalue as req_id, so an objvalue of "123"
                        // arrives as req_id "123".
                        i.putExtra("ispushed",1);
                        i.putExtra("req_id", value);
                        // A receiver's context is not an activity, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK; every launch below sets the same flag.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }else if (type.equals("url")){
                        Intent intent_pushed_web = new Intent(context,WebsiteActivity.class);
                        intent_pushed_web.putExtra("ispushed",1);
                        intent_pushed_web.putExtra("url",value);
                        intent_pushed_web.putExtra("website_name",app_name);
                        intent_pushed_web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent_pushed_web);
                    }else{
                        Intent intent_normal = new Intent(context,WelcomeActivity.class);
                        intent_normal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent_normal);
                    }
                }else{
                    Intent intent_normal = new Intent(context,WelcomeActivity.class);
                    intent_normal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent_normal);
                }
            }catch (Exception e){
                Intent intent_normal = new Intent(context,WelcomeActivity.class);
                intent_normal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_normal);
            }

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
