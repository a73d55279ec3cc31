/*
 * Turns a push intent into a posted Android notification. processNotification reads the JSON in
 * the "data" extra. buildNotification then handles alert payloads: it gets a builder whose tap and
 * swipe-away intents route back to GenieReceiver, chooses a picture, big-text or plain layout, and
 * calls showNotification. Picture notifications are posted later, once a background task has
 * downloaded the image and the ImageLoader callback fills in the style.
 */
package com.mitazo.notif;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.TypedValue;

import com.mitazo.GenieConstants;
import com.mitazo.base.device.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class NotifUtils {

    private static NotifUtils instance;
    public static NotifUtils getInstance(){
        if (instance==null){
            instance=new NotifUtils();

        }
        return instance;
    }


    /**
     * Returns null when extras are missing (the resulting exception is caught), when "data" is
     * absent or empty, or when it is not valid JSON.
     */
    protected GenieNotification processNotification(Intent intent){


        GenieNotification notification=null;

        try
        {
            String data=intent.getExtras().getString("data");
            if(data!=null&&(data==null||!data.isEmpty())) {
                JSONObject json = new JSONObject(data);
                notification = new GenieNotification(json);
            }
        }catch (Exception e) {e.printStackTrace();}

        return notification;
    }


    protected void buildNotification( Context context, Intent intent,  GenieNotification notification){


        // Payloads whose method is not "alert" build nothing; the notification must be non-null,
        // which the receiver checks before calling.
        if(NotifModule.NOTIFICATION.NOTIFICATION_METHOD_ALERT.getName().equalsIgnoreCase(notification.getMethod())) {

            NotificationCompat.Builder notificationBuilder = getNotificationBuilder(context, intent, notification);
            if (notificationBuilder != null) {
                // An image type with an imageUrl comes first; otherwise text longer than
                // SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT, or a text type, gets the expandable
                // big-text style; anything else is shown plain. getAlert may already have fallen
                // back to msg.
                if (NotifModule.NOTIFICATION_TYPE.IMAGE.name().equalsIgnoreCase(notification.getType())
                        && notification.getImageUrl() != null) {
                    processImageNotification(context,notification ,notificationBuilder );
                } else if( (notification.getAlert()!=null &&notification.getAlert().length()>GenieConstants.SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT)||NotifModule.NOTIFICATION_TYPE.TEXT.name().equalsIgnoreCase(notification.getType())) {
                    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                    bigText.bigText(notification.getAlert());

                    notificationBuilder.setStyle(bigText);
                    showNotification(context, notificationBuilder);
                } else {

                    showNotification(context,notificationBuilder);
                }
            }
        }
    }


    protected void processImageNotification( final Context context, final GenieNotification notification,
                                            final NotificationCompat.Builder builder ){

        getBigImage(notification.getImageUrl(), context, new NotifUtils.ImageLoader() {
            @Override
            public void getBitmap(Bitmap bitmap) {

                // Runs on the main thread after the download, with a null bitmap if it could not
                // be fetched; when both header and title are null, the device display name becomes
                // the expanded title.
                String header;
                if ((notification.getHeader()!=null)) {
                    header = notification.getHeader();
                } else {
                    header = DeviceInfo.getDisplayName(context);
                }
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .setBigContentTitle(header)
                        .setSummaryText(notification.getAlert()));
                showNotification(context,builder);
            }
        });
    }

    protected NotificationCompat.Builder getNotificationBuilder( Context context, Intent intent,  GenieNotification notification){
        Bundle existing = intent.getExtras();
        Random random=new Random();

        // Random request codes keep each notification's PendingIntents separate, so
        // FLAG_UPDATE_CURRENT on a later push does not replace the extras of an earlier
        // notification's open and delete intents.
        int requestCodeOpen=random.nextInt();
        int requestCodeDelete = random.nextInt();
        String packageName=context.getPackageName();


        // Both intents carry the original extras and are limited to this package, so GenieReceiver
        // can re-parse the payload on open or dismiss.
        Intent openIntent = new Intent("com.mitazo.push.intent.OPEN");//open
        openIntent.putExtras(existing);
        openIntent.setPackage(packageName);
        Intent deleteIntent = new Intent("com.mitazo.push.intent.DELETE");//delete
        deleteIntent.putExtras(existing);
        deleteIntent.setPackage(packageName);

        PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestCodeOpen, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent deleteNotificationIntent = PendingIntent.getBroadcast(context, requestCodeDelete, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        String header= notification.getHeader()!=null?notification.getHeader(): DeviceInfo.getDisplayName(context);
        String alert= notification.getAlert();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(header).setContentText(alert)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                        setSmallIcon(getSmallIconId(context)).setContentIntent(contentIntent).setDeleteIntent(deleteNotificationIntent).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        return builder;
    }

    protected void showNotification( Context context,  NotificationCompat.Builder builder){

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //unique id
        int id = (int) System.currentTimeMillis();
        // The time-based id gives each post its own slot, so a new push does not replace an
        // earlier one.
        Notification ntf= builder.build();
        try
        {
            // The builder's DEFAULT_ALL includes vibration; on SecurityException the same id is
            // reused with sound and lights only, so at most one notification is posted.
            notificationManager.notify(id,ntf);
        }catch (SecurityException e)
        {
            // retry without vibration
            ntf.defaults= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

            notificationManager.notify(id,ntf);
        }
    }


    private static int getSmallIconId(Context context) {


        // An icon set in manifest meta-data under com.mitazo.push.notification_icon wins; getInt
        // yields 0 when the key is missing, which falls back to DeviceInfo.getIconId.
        Bundle metaData=DeviceInfo.getApplicationMetadata(context);
        int resourceId = 0;
        if(metaData!=null) {
            resourceId = metaData.getInt("com.mitazo.push.notification_icon");
        }

        if (resourceId == 0) {
           resourceId= DeviceInfo.getIconId(context);
        }
        return resourceId;
    }

    protected Bitmap getLargeIcon( String url,Context context){
        return getIcon(url,64.0f,context);
    }

    private void getBigImage(final String url,final Context context, final ImageLoader loader) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // The download runs off the main thread; onPostExecute then hands the result,
                // possibly null, to the loader on the main thread.
                return getIcon(url, 195.0f,context);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                loader.getBitmap(result);
            }


        }.execute();


    }

    /**
     * Fetches the URL content as a stream and decodes it; a malformed URL or a read failure is
     * printed and yields null, as does data BitmapFactory cannot decode.
     */
    final Bitmap getIcon(String url,float dp,Context context){
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,dp,context.getResources().getDisplayMetrics());
        Bitmap bitmap=null;
        try{
            URL imageUrl = new URL(url);
            InputStream imageStream = (InputStream) imageUrl.getContent();

            bitmap= BitmapFactory.decodeStream(imageStream);
            imageStream.close();



        } catch (IOException e) {
            e.printStackTrace();
        }



        return bitmap;
    }


    /**
     * Centers Src on a new transparent padding_x by padding_y canvas; for a 100 by 50 source on
     * 195 by 195, the offsets are 95/2 = 47 and 145/2 = 72. A side larger than the canvas gets
     * offset 0 and is cropped.
     */
    private Bitmap pad(Bitmap Src, int padding_x, int padding_y) {
        Bitmap bitmap = Bitmap.createBitmap(padding_x, padding_y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int padWidth=0;
        int padHeight=0;
        if(Src.getWidth()<padding_x) {
            padWidth=padding_x-Src.getWidth();
        }

        if(Src.getHeight()<padding_y) {
            padHeight=padding_y-Src.getHeight();
        }
        canvas.drawBitmap(Src, padWidth/2, padHeight/2, null);
        return bitmap;
    }

    public interface ImageLoader {

        public void getBitmap(Bitmap bitmap);

    }
}
