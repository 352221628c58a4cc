/*
 * Holds one category entry, an int image value, a URL and a name, all set through the constructor.
 */
package com.torvirex.mw_hongbei.domain;

public class CategoryItem {

    public int categoryImg;
    public String categoryUrl;
    public String categoryName;

    public CategoryItem( int categoryImg, String categoryUrl, String categoryName){
        this.categoryImg = categoryImg;
        this.categoryUrl = categoryUrl;
        this.categoryName = categoryName;
    }
}
