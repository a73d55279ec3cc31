/*
 * Builds a screen-size-specific variant of an image URL. The constructor fills a table of accepted
 * "WxH" sizes per density name. formResourceUrl rounds the device width to one of three sizes, or
 * keeps the real size, and checks it against that table. A listed size is inserted as the URL's
 * first path segment; otherwise the URL comes back unchanged, or "" when it is null or empty.
 */
package com.welvivan.ladooo.utils;

import android.content.Context;

import com.mitazo.base.device.DeviceInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RemoteScreenResourceIdentifier {


    /**
     * Maps a density name to its accepted sizes; 600x1024 and 800x1280 are accepted for both hdpi
     * and xhdpi.
     */
    HashMap<String, ArrayList<String>> screenRef = new HashMap<String, ArrayList<String>>();

    public RemoteScreenResourceIdentifier(){
        ArrayList<String> ldpi = new ArrayList<String>();
        ArrayList<String> mdpi = new ArrayList<String>();
        ArrayList<String> hdpi = new ArrayList<String>();
        ArrayList<String> xhdpi = new ArrayList<String>();

        ldpi.add("240x320");

        mdpi.add("320x480");

        hdpi.add("480x800");
        hdpi.add("480x854");
        hdpi.add("540x960");
        hdpi.add("640x960");
        hdpi.add("600x1024");
        hdpi.add("800x1280");

        xhdpi.add("600x1024");
        xhdpi.add("720x1280");
        xhdpi.add("800x1280");


        screenRef.put("ldpi", ldpi);
        screenRef.put("mdpi", mdpi);
        screenRef.put("hdpi", hdpi);
        screenRef.put("xhdpi", xhdpi);

    }

    public boolean isImgResourceValid(String screenType, String res) {
        return screenRef.containsKey(screenType) && screenRef.get(screenType).contains(res);
    }

    public String formResourceUrl(Context context, String url) {
        String resourceUrl = "";
        int width = 0;
        int height = 0;

        // Widths above 750 map to 800x1280, 701 to 750 to 720x1280, and 501 to 700 to 540x960;
        // smaller screens keep their real size.
        if(DeviceInfo.getScreenWidth(context)>750){
            width = 800;
            height =1280;
        }else if(DeviceInfo.getScreenWidth(context)>700 && DeviceInfo.getScreenWidth(context)<=750){
            width = 720;
            height =1280;
        }else if(DeviceInfo.getScreenWidth(context)>500 && DeviceInfo.getScreenWidth(context)<=700){
            width = 540;
            height = 960;
        }
        else{
            width = DeviceInfo.getScreenWidth(context);
            height = DeviceInfo.getScreenHeight(context);
        }
        if (url != null && url.length() > 0 && isImgResourceValid(DeviceInfo.getScreenType(context), width+ "x" + height)) {
            try {
                URL parsedUrl = new URL(url);
                parsedUrl.getHost();
                resourceUrl=parsedUrl.getProtocol() + "://" + parsedUrl.getHost() + "/" + DeviceInfo.getScreenType(context) + "-" +width+ "x" + height+ parsedUrl.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else if(url != null && url.length() > 0) {
            resourceUrl = url;
        }
        return resourceUrl;
    }
}
