// Working replacement for image-chooser-library's ImageChooserManager: starts the gallery or the camera and turns the result into a small JPEG file.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.kbeanie.imagechooser.exceptions.ChooserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final int SMALL_SIZE = 800;

    private final Activity activity;
    private final int type;
    private ImageChooserListener listener;
    private String cameraFilePath;
    private Uri cameraUri;

    /** type (a ChooserType) is the request code too. */
    public ImageChooserManager(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** After the activity was recreated: the camera file path that choose() returned before. */
    public void reinitialize(String path) {
        cameraFilePath = path;
    }

    /**
     * Starts the picker or the camera with the type as request code. For the camera it returns
     * the file the photo is taken from (null for the gallery): the camera writes into a new
     * media store image (or, when there is none, into that file), and submit reads the file
     * first, then that image.
     */
    public String choose() throws ChooserException {
        if (listener == null) {
            throw new ChooserException("ImageChooserListener not set");
        }
        Intent intent;
        if (type == ChooserType.REQUEST_PICK_PICTURE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        } else if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            File file = new File(folder(), "camera_" + System.currentTimeMillis() + ".jpg");
            cameraFilePath = file.getAbsolutePath();
            cameraUri = newMediaStoreImage(file.getName());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri != null ? cameraUri : Uri.fromFile(file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            throw new ChooserException("Unknown chooser type " + type);
        }
        try {
            activity.startActivityForResult(intent, type);
        } catch (ActivityNotFoundException e) {
            throw new ChooserException("No app to choose an image: " + e.getMessage());
        } catch (RuntimeException e) {
            // e.g. a file:// output refused by StrictMode when the media store could not be used
            throw new ChooserException("Cannot start the chooser: " + e);
        }
        return type == ChooserType.REQUEST_CAPTURE_PICTURE ? cameraFilePath : null;
    }

    /**
     * Hands the returned image to the listener on a background thread: the gallery's content
     * uri (data.getData()) or the camera's picture (the file, else the media store image, else
     * the camera's "data" bitmap) becomes a small JPEG file.
     */
    public void submit(final int requestCode, final Intent data) {
        if (requestCode != type || listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onImageChosen(new ChosenImage(makeSmallCopy(data)));
                } catch (Exception e) {
                    listener.onError(e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }).start();
    }

    private String makeSmallCopy(Intent data) throws IOException {
        String stamp = String.valueOf(System.currentTimeMillis());
        File source;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            source = new File(cameraFilePath == null ? "" : cameraFilePath);
            if (source.length() == 0 && cameraUri != null) {
                try {
                    copy(activity.getContentResolver().openInputStream(cameraUri), source);
                } catch (IOException e) {
                    source.delete();
                }
            }
            if (source.length() == 0) {
                Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (bitmap == null) {
                    throw new IOException("The camera returned no picture");
                }
                return writeJpeg(bitmap, new File(folder(), "img_" + stamp + "_small.jpg"));
            }
        } else {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                throw new IOException("No picture was chosen");
            }
            source = new File(folder(), "img_" + stamp + ".jpg");
            copy(activity.getContentResolver().openInputStream(uri), source);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= SMALL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("The chosen file is not a picture");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) > SMALL_SIZE) {
            float scale = (float) SMALL_SIZE / Math.max(width, height);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
        }
        return writeJpeg(bitmap, new File(folder(), "img_" + stamp + "_small.jpg"));
    }

    private static String writeJpeg(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private static void copy(InputStream in, File file) throws IOException {
        if (in == null) {
            throw new IOException("The chosen picture cannot be read");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** A new, empty image in the media store for the camera to write into; null when that is not allowed. */
    private Uri newMediaStoreImage(String name) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The app's own pictures folder (no storage permission needed), or its files folder. */
    private File folder() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }
}
