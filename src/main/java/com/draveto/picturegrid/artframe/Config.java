package com.draveto.picturegrid.artframe;

/**
 * App-wide names: the album folder below external storage, the saved files' prefix, the intent
 * extra that carries a file path, the share targets and the asset folders.
 */
public class Config {
    public static final String PATH_FOLDER = "/PictureGridArtFrame";
    public static final String FOLDER_NAME = "artframe_";
    public static final String URI_BURFER = "uri_burfer";
    public static final String INSTA = "com.instagram.android";
    public static final String FACE = "com.facebook.katana";
    public static final String ICON = "icon/";
    public static final String PATTERN = "pattern/";
}
