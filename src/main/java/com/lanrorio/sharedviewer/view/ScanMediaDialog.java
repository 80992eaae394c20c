/*
 * Dialog that shows running counts of movies, photos and music found by a media scan, plus the
 * path being scanned. The owner calls updateCounts as the scan advances; the stop button's only
 * action here is dismissing the dialog.
 */
package com.lanrorio.sharedviewer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrorio.sharedviewer.R;

public class ScanMediaDialog extends Dialog implements View.OnClickListener {
    public ScanMediaDialog(Context context) {
        super(context);
        setContentView(R.layout.scan_media_dialog);
        movieCountView = (TextView) this.findViewById(R.id.movNum);
        photoCountView = (TextView) this.findViewById(R.id.photoNum);
        musicCountView = (TextView) this.findViewById(R.id.musicNum);
        pathView = (TextView) this.findViewById(R.id.curPath);
        stopButton = (Button) this.findViewById(R.id.stopBtn);
        stopButton.setOnClickListener(this);
        Resources resources = context.getResources();
        this.setTitle(resources.getString(R.string.scan_media));
    }
    
    public void updateCounts(int movieCount, int photoCount, int musicCount, String path) {
        // Concatenating with "" passes text, since setText(int) would treat the count as a string
        // resource id.
        movieCountView.setText("" + movieCount);
        photoCountView.setText("" + photoCount);
        musicCountView.setText("" + musicCount);
        // A null path shows as the text "null".
        pathView.setText("" + path);
        
    }
    
    @Override
    public void onClick(View view) {
        // Only the stop button is registered with this listener.
        this.dismiss();
    }
    
    private TextView movieCountView;
    private TextView photoCountView;
    private TextView musicCountView;
    private TextView pathView;
    private Button stopButton;
}
