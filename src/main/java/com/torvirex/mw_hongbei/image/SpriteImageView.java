/*
 * An ImageView that shows a bitmap from a SpriteImage, usually a WebImage built from a URL, either
 * as its content or as its background. A request first checks a WebImageCache under the view's url
 * field. On a miss it shows an optional loading resource and runs a SpriteImageTask on a static
 * pool of three threads. The task's completion handler then sets the bitmap or an error resource.
 * Image and background requests share one currentTask slot, so a new request of either kind
 * cancels the previous one. The url field must be set before setImage or setBackground runs,
 * because it is both the cache key and the empty check.
 */
package com.torvirex.mw_hongbei.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpriteImageView extends ImageView
{	
	/**
	 * setImage calls onStart at the beginning of a request and onfinish once an image or resource
	 * has been applied.
	 */
	public  interface OnBitmapFinishListener
	{
		//加载图片完成
		void onfinish();
		
		//开始加载图片
		void onStart();
	}
	/**
	 * The cache key and the empty-URL check in setImage and setBackground. The setImageUrl and
	 * setBackgroundUrl overloads assign it; calling setImage(SpriteImage) directly keeps whatever
	 * value was there before.
	 */
	String url=null;
	public SpriteImageView( Context context )
	{
		super( context );
	}

	public SpriteImageView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public SpriteImageView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public void setImageUrl( String url )
	{
		this.url=url;
		setImage( new WebImage( url ) );
	}

	public void setImageUrl( String url, Integer errorId )
	{
		this.url=url;
		setImage( new WebImage( url ), errorId );
	}

	public void setImageUrl( String url, Integer errorId, Integer loadingId )
	{
		this.url=url;
		setImage( new WebImage( url ), errorId, loadingId );
	}

	public void setImageUrl( String url, Integer errorId, Integer loadingId,
			boolean autoRotate )
	{
		this.url=url;
		setImage( new WebImage( url, autoRotate ), errorId, loadingId );
	}
	/**
	 * A non-null nativePic is decoded from a local file on the calling thread. That path bypasses
	 * the cache, the loading task and the finish listeners, and only url is updated.
	 */
	public void setImageUrl( String url,String nativePic )
	{
		this.url=url;
		if (nativePic!=null) {
			setImageBitmap(BitmapFactory.decodeFile(nativePic));
		}else {
			setImage( new WebImage( url ) );
		}
		
	}

	public void setImageUrl( String url, Integer errorId ,String nativePic)
	{
		this.url=url;
		if (nativePic!=null) {
			setImageBitmap(BitmapFactory.decodeFile(nativePic));
		}else {
			setImage( new WebImage( url ), errorId );
		}
		
		
	}

	public void setImageUrl( String url, Integer errorId, Integer loadingId,String nativePic )
	{
		this.url=url;
		if (nativePic!=null) {
			setImageBitmap(BitmapFactory.decodeFile(nativePic));
		}else {
			setImage( new WebImage( url ), errorId, loadingId );
		}
		
		
		
	}

	public void setImageUrl( String url, Integer errorId, Integer loadingId,
			boolean autoRotate,String nativePic )
	{
		this.url=url;
		if (nativePic!=null) {
			setImageBitmap(BitmapFactory.decodeFile(nativePic));
		}else {
			setImage( new WebImage( url, autoRotate ), errorId, loadingId );
		}
		
	}

	public void setImage( SpriteImage image )
	{
		setImage( image, null, null );
	}

	/**
	 * The single error resource also serves as the loading placeholder.
	 */
	public void setImage( SpriteImage image, Integer errorId )
	{
		setImage( image, errorId, errorId );
	}

	private int targetWidth = 0;
	public void setImageUrlWithWidth(String url, int width){
		this.targetWidth = width;
		setImageUrl(url);
	}
	
	/**
	 * Flow: wrap the listener, signal start, cancel any earlier task, then either show the
	 * placeholder (empty url), use a cached bitmap, or start an asynchronous load.
	 */
	public void setImage( final SpriteImage image, final Integer errorId,
			final Integer loadingId )
	{
		// Every call replaces bitmapFinishListener with the fade-in, which passes each call on to
		// the listener set through setOnfinishListener.
		bitmapFinishListener=new OnBitmapFinishListener(){
			@Override
			public void onStart() {
				if ( onfinishListener != null )
					onfinishListener.onStart();
			}
			@Override
			public void onfinish() {
				if(targetWidth != 0){
				}
				 
				// Each finish, including a cache hit, starts a 5000 ms alpha animation on the view
				// before the user listener is told.
				AnimationSet set = new AnimationSet(true);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 100.0f);         
				alphaAnimation.setDuration(5000); 
				set.addAnimation(alphaAnimation);
				SpriteImageView.this.startAnimation(set);
				if ( onfinishListener != null )
					onfinishListener.onfinish();
			}
			
		};
		// The wrapper was just assigned, so onStart is always forwarded here.
		if ( bitmapFinishListener != null ) {
			bitmapFinishListener.onStart();
		}
		
		// Cancels whichever request this view started last, image or background, so that only one
		// task is tracked per view.
		if ( currentTask != null ) {
			currentTask.cancel();
			currentTask=null;
		}

		// With no URL, nothing is loaded; onfinish fires only when a loadingId is given, otherwise
		// the view and the listener are left untouched.
		if ( url == null || url.equals( "" ) ) {
			if ( loadingId != null )
			{
				setImageResource( loadingId );
				if ( bitmapFinishListener != null )
					bitmapFinishListener.onfinish();
			}
		}
		else {
			WebImageCache cache=null;
			// WebImage sources share WebImage.webImageCache. Other sources, or a null shared
			// cache, get a fresh WebImageCache whose memory is empty but which reads the same disk
			// directory.
			if ( image instanceof WebImage )
			{
				cache=WebImage.webImageCache;
			}
			if ( cache == null )
			{
				cache=new WebImageCache( getContext() );
			}
			// The lookup uses the url field, not the SpriteImage, so a non-web source is still
			// cached under the last URL set.
			Bitmap cachedBitmap=cache.get( url );
			if ( cachedBitmap != null )
			{
				setImageBitmap( cachedBitmap );
				if ( bitmapFinishListener != null )
					bitmapFinishListener.onfinish();
			}
			else
			{
				
				if ( loadingId != null )
					setImageResource( loadingId );

				currentTask=new SpriteImageTask( getContext(), image );
				currentTask.setOnCompleteHandler( new SpriteImageTask.OnCompleteHandler()
				{
					@Override
					public void onComplete( Bitmap bitmap )
					{
						// A null bitmap means the load failed: the error resource is shown if one
						// was given, otherwise the placeholder stays. onfinish runs in both cases.
						if ( bitmap != null ) {
							setImageBitmap( bitmap );
						}
						else {
							if ( errorId != null ) {
								setImageResource( errorId );
							}
						}
						if ( bitmapFinishListener != null )
							bitmapFinishListener.onfinish();
					}
				} );
				// The task is only submitted after its completion handler is attached.
				threadPool.execute( currentTask );
			}
		}
	}

	/**
	 * The background variants mirror the setImage path, but they call backgroundFinishListener
	 * directly, with no fade, and set a background drawable.
	 */
	public void setBackgroundUrl( String url )
	{
		this.url=url;
		setBackground( new WebImage( url ) );
	}

	public void setBackgroundUrl( String url, Integer errorId )
	{
		this.url=url;
		setBackground( new WebImage( url ), errorId );
	}

	public void setBackgroundUrl( String url, Integer errorId, Integer loadingId )
	{
		this.url=url;
		setBackground( new WebImage( url ), errorId, loadingId );
	}

	public void setBackgroundUrl( String url, Integer errorId, Integer loadingId,
			boolean autoRotate )
	{
		this.url=url;
		setBackground( new WebImage( url, autoRotate ), errorId, loadingId );
	}

	public void setBackground( SpriteImage image )
	{
		setBackground( image, null, null );
	}

	public void setBackground( SpriteImage image, Integer errorId )
	{
		setBackground( image, errorId, errorId );
	}

	@SuppressWarnings( "deprecation" )
	public void setBackground( final SpriteImage image, final Integer errorId,
			final Integer loadingId )
	{
		// Unlike the image path, this listener is whatever the caller set and may be null.
		if ( backgroundFinishListener != null ) {
			backgroundFinishListener.onStart();
		}
		if ( currentTask != null ) {
			currentTask.cancel();
			currentTask=null;
		}

		if ( url == null || url.equals( "" ) ) {
			if ( loadingId != null )
			{
				setBackgroundResource( loadingId );
				if ( backgroundFinishListener != null )
					backgroundFinishListener.onfinish();
			}
		}
		else {
			WebImageCache cache=null;
			if ( image instanceof WebImage )
			{
				cache=WebImage.webImageCache;
			}
			if ( cache == null )
			{
				cache=new WebImageCache( getContext() );
			}
			Bitmap cachedBitmap=cache.get( url );
			if ( cachedBitmap != null )
			{
				// The BitmapDrawable(Bitmap) constructor is deprecated, which is why the method
				// suppresses deprecation warnings.
				setBackgroundDrawable( new BitmapDrawable( cachedBitmap ) );
				if ( backgroundFinishListener != null )
					backgroundFinishListener.onfinish();
			}
			else
			{
				if ( loadingId != null )
					setBackgroundResource( loadingId );

				currentTask=new SpriteImageTask( getContext(), image );
				currentTask.setOnCompleteHandler( new SpriteImageTask.OnCompleteHandler()
				{
					@Override
					public void onComplete( Bitmap bitmap )
					{
						if ( bitmap != null ) {
							setBackgroundDrawable( new BitmapDrawable( bitmap ) );
						}
						else {
							if ( errorId != null ) {
								setBackgroundResource( errorId );
							}
						}
						if ( backgroundFinishListener != null )
							backgroundFinishListener.onfinish();
					}
				} );
				threadPool.execute( currentTask );
			}
		}
	}

	/** * Adjust how many threads can be loading images at any given time. */
	private static final int LOADING_THREADS = 3;
	/**
	 * Static, so all views share these three threads; further loads queue behind them.
	 */
	private static ExecutorService threadPool = Executors
			.newFixedThreadPool( LOADING_THREADS );
	/**
	 * Shared by image and background requests of this view.
	 */
	private SpriteImageTask currentTask;
	private OnBackgroundFinishListener backgroundFinishListener;
	/**
	 * The wrapper built by setImage; it forwards calls to onfinishListener.
	 */
	private OnBitmapFinishListener bitmapFinishListener;
	/**
	 * The caller's listener, reached only through bitmapFinishListener.
	 */
	private OnBitmapFinishListener onfinishListener;

	/**
	 * shutdownNow interrupts running loads and drops queued ones for every view; a fresh pool is
	 * created so that later requests still run.
	 */
	public static void cancelAllTasks()
	{
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool( LOADING_THREADS );
	}

	public interface OnBackgroundFinishListener
	{
		// 加载图片完成
		void onfinish();

		// 开始加载图片
		void onStart();
	}
/***
 * 设置图片加载完成时回调函数
 * 
 * 
 * */
	public void setOnfinishListener( OnBitmapFinishListener listener )
	{
		onfinishListener=listener;
	}

	public void setOnBackgroundFinishListener( OnBackgroundFinishListener listener )
	{
		backgroundFinishListener=listener;
	}

	

	/**
	 * 返回图片在已下载到本地的地址
	 * */
	public String getCacheFilePath( Context context )
	{
		// Builds a new WebImage from the current url just to resolve its cached file location.
		return new WebImage( url ).getCacheFilePath( context );
	}
}
