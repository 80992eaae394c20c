/*
 * Shows one image from a shared media list, first as a low-quality bitmap decoded from the cache
 * store and then, on request, as a full image. showHighQualityImage(true) registers the fragment
 * with MediaLoader; onProgress then posts ImageProgressTask updates, and at completion decodes the
 * downloaded file and posts an ImageDisplayTask. Bitmaps, the view and the progress bar are shared
 * fields that those tasks read and write on the main thread. onDestroyView recycles both bitmaps,
 * and onCreateView or showHighQualityImage(false) reload the low-quality one from the cache.
 */
package com.lanrorio.sharedviewer.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lanrorio.framework.util.BitmapLoader;
import com.lanrorio.framework.util.DeviceUtil;
import com.lanrorio.sharedviewer.R;
import com.lanrorio.sharedviewer.ServerActivity;
import com.lanrorio.sharedviewer.ShareViewerActivity;
import com.lanrorio.sharedviewer.media.CacheFile;
import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaDatabase;
import com.lanrorio.sharedviewer.server.MediaLoader;
import com.lanrorio.sharedviewer.server.ProgressListener;

import java.io.File;
import java.io.IOException;

@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment implements ProgressListener {
    
    private ImageFragment() {
    }
    
    private void loadNode(String path) {
        this.path = path;
        
        // The node must already be in ShareViewerActivity.pathMap under this path; the download
        // file name is the md5 of node.path, which onProgress opens at completion.
        node = (FileNode) ShareViewerActivity.pathMap.get(path);
        filePath = "/sdcard/.sharedviewer/tmp/download/" + DeviceUtil.md5(node.path);
    }
    
    public static ImageFragment newInstance(String path) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        // Loading here fills path, node and filePath before onCreate, so showHighQualityImage and
        // onProgress can match paths on a fragment whose view isn't created yet.
        fragment.loadNode(path);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = this.getArguments().getString("path");
        // Reloaded from the arguments so the fields follow the stored path.
        loadNode(path);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("", "onCreateView,path=" + path);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.image_fragment, container, false);
        
        imageView = (ImageViewer) view.findViewById(R.id.image);
        progressBar = (SeekBar) view.findViewById(R.id.seekBar);
        progressBar.setMax(100);
        
        // Reloads the cached low-quality bitmap if onDestroyView recycled it; image stays null
        // when the cache has no data for this path.
        loadImage();
        imageView.setImageBitmap(image);
        // Keeps the bar shown when high quality was requested before this view existed.
        if (isHighQuality) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
        return view;
    }
    
    private void loadImage() {
        // Decodes the cache store's entry for this path with a 640 size argument; on IOException
        // the error is printed and image stays null.
        if (image == null) {
            CacheFile cf = cache.findCache(path);
            if (cf != null && cf.data != null) {
                try {
                    image = BitmapLoader.decodeBytes(getActivity(), ServerActivity.displayMetrics, cf.data, "jpg", 640.0F);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("", "onDestroyView,path=" + path);
        // Resetting the mode makes a late ImageDisplayTask recycle its bitmap instead of storing
        // it on a destroyed view.
        isHighQuality = false;
        if (image != null) {
            image.recycle();
            image = null;
        }
        if (highQualityImage != null) {
            highQualityImage.recycle();
            highQualityImage = null;
        }
    }
    
    public boolean isZoomed() {
        return imageView.isZoomed();
    }
    
    public void showHighQualityImage(boolean isHighQuality) {
        this.isHighQuality = isHighQuality;
        Log.d("", "showHighQualityImage " + isHighQuality + ", path" + path);
        if (this.isHighQuality) {
            
            
            // From here MediaLoader reports download progress to onProgress, which ignores nodes
            // with other paths.
            MediaLoader.getInstance().setProgressListener(this);
            
            
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
            }
            // Reloads before showing, as the low-quality bitmap is null after onDestroyView or
            // after ImageDisplayTask recycled it.
            loadImage();
            if (highQualityImage != null) {
                highQualityImage.recycle();
                highQualityImage = null;
            }
            // imageView is null until onCreateView too.
            if (imageView != null) {
                imageView.setImageBitmap(image);
                imageView.fitImage();
            }
            
        }
        
    }
    
    @Override
    public void onProgress(FileNode node, float progress) {
        // Decoding and file deletion run on the calling thread; only view changes are posted to
        // the main looper through mainHandler.
        if (node.path.equals(path)) {
            mainHandler.post(new ImageProgressTask(this, progress));
            // Only an exact 1.0f counts as finished; the decode limit is 4000 when memoryClass
            // exceeds 32, else 1000, so memoryClass 24 gives 1000.
            if (progress == 1.0f) {
                try {
                    File file = new File(filePath);
                    int limit = ServerActivity.memoryClass > 32 ? 4000 : 1000;
                    Bitmap bitmap = BitmapLoader.decodeFile(getActivity(), ServerActivity.displayMetrics, file, limit);
                    file.delete();
                    mainHandler.post(new ImageDisplayTask(this, bitmap));
                    
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // As on success: the download goes and the progress bar is hidden.
                    new File(filePath).delete();
                    mainHandler.post(new ImageDisplayTask(this, null));
                }
            }
        }
        
    }
    
   
   
    
    String path;
    Bitmap image;
    Bitmap highQualityImage;
    ImageViewer imageView;
    SeekBar progressBar;
    boolean isHighQuality = false;
    FileNode node;
    String filePath;
    /**
     * Read when the fragment is constructed, so ServerActivity.smbSession must already be set by
     * then.
     */
    MediaDatabase cache = ServerActivity.smbSession.getCacheStore();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    
}
