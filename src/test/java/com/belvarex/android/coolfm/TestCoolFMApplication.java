package com.belvarex.android.coolfm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

/** The application as Robolectric starts it, with what an Android device gives the app besides. */
public class TestCoolFMApplication extends CoolFMApplication {

    @Override
    public void onCreate() {
        // Android grants the manifest's normal permissions at install; Robolectric grants none.
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // On Android URL.getContent() gives an image's stream, as ImageDownloader expects; the JVM an AWT image source.
        try {
            // Every MIME type gets the same handler, so any response yields the raw stream. The
            // JVM accepts this factory only once, which is why an Error is caught.
            URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                @Override
                public ContentHandler createContentHandler(String mimeType) {
                    return new ContentHandler() {
                        @Override
                        public Object getContent(URLConnection connection) throws IOException {
                            return connection.getInputStream();
                        }
                    };
                }
            });
        } catch (Error e) {
            // An earlier Robolectric sandbox of this JVM has set it already.
        }
        // Called last, so the permission and the handler are in place before the application
        // starts.
        super.onCreate();
    }
}
