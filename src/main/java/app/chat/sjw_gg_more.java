/*
 * Shows one entry taken from ServiceProxy.cacheMap: title, tag line, body text and a three-column
 * grid of its images. bindDetail parses the entry's "img" field and puts images already on disk
 * into imageAdapter. It requests the remaining images through ServiceProxy.remoteService, then
 * sizes the grid to fit its rows. A receiver for actionMyBookDown is registered for the activity's
 * lifetime, and the same action is submitted on each onResume.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

import java.io.File;
import java.util.HashMap;

public class sjw_gg_more extends Activity {
	private GridView imageGrid;
	private TextView contentView,tagText,categoryText,titleView,countText;
	
	ImageListAdapter imageAdapter;
	private int columnWidth;
	Button backButton;
	/**
	 * The entry shown, read once in onCreate; its keys img, xlx, xqs, bt and nr are used.
	 */
	HashMap detailMap;
	private View.OnClickListener backListener = new GgMoreClickListener(this);
	public Handler handler = new GgMoreHandler(this);
	
	private BroadcastReceiver receiver = new GgMoreReceiver(this);
	
	/**
	 * Rebuilds the image list from an entry. "img" is a comma-separated list whose items are split
	 * on "|": the third segment is the image path, and the first is kept in extraItems at the same
	 * index as its path. Both lists are cleared first, so calling it again does not duplicate
	 * entries.
	 */
	final void bindDetail(HashMap hashMap) {
		imageAdapter.paths.clear(); 
		imageAdapter.extraItems.clear(); 
		if (hashMap != null && hashMap.containsKey("img")) {
            String imgStr = (String)hashMap.get("img");
            
            String[] pictures = null;
            // An empty string leaves pictures null, so the count shows zero.
            if (imgStr.length() > 0) {
                pictures = imgStr.split(",");
            }
            
            if (pictures != null) {
            	
            	// Counts every item, including ones skipped or not yet stored.
            	countText.setText("共"+String.valueOf(pictures.length)+"张图片");
            	
            	int picNum = pictures.length;
                for (int idx = 0; idx < picNum; idx++) {
                	final String[] segments = pictures[idx].split("\\|");
                    // Items with fewer than three segments are skipped.
                    if (segments.length > 2) {
                        final String targetImg = segments[2];
                        // For example, "a/b.jpg" is looked up as imageDir + "a_b.jpg".
                        final String picFile = String.valueOf(ServiceProxy.imageDir)+targetImg.replaceAll("/", "_");
                        final File picFi = new File(picFile);
                        if (picFi.exists()) {
                        	 imageAdapter.paths.add(targetImg);
                             imageAdapter.extraItems.add(segments[0]);
                        } else {
                            try {
                                // Images not yet stored are requested rather than shown; a failure
                                // is ignored, and the image stays absent from the grid.
                                ServiceProxy.remoteService.authorize("0", AppConstants.requestCode1002, "cu", targetImg);
                            } catch (Exception ignore) {
                                // do nothing
                            }
                        }
                    }
                }
            }            
            else
            {
            	countText.setText("共0张图片");
            }
        }

        imageGrid.setNumColumns(3);
        imageGrid.setColumnWidth(columnWidth + 14);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageGrid.getLayoutParams();
        // Rows round up; for example, 7 images give 2 full rows plus 1, so 3 rows. With a 480 px
        // screen each row is 150 + 14 = 164 px, for 492 in total. With no images the height is 0.
        int rows = imageAdapter.paths.size() / 3;
        int remains = imageAdapter.paths.size() % 3;
        if (remains != 0) {
            rows += 1;
        }
        params.height = (columnWidth + 14) * rows;
        imageGrid.setLayoutParams(params);

        imageAdapter.notifyDataSetChanged();
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ggg);
		
		detailMap = ServiceProxy.cacheMap;
		
		imageGrid = (GridView)findViewById(R.id.pub_gall);
        // Three columns share the width less 30 px; for example, 480 gives 150.
        columnWidth = (ServiceProxy.screenWidth - 30) / 3;
        imageAdapter = new ImageListAdapter(this,handler, columnWidth,"SEL");
        imageAdapter.showDeleteIcon = false;
        imageGrid.setAdapter(imageAdapter);
		
		contentView = (TextView)findViewById(R.id.gg_bt4);
		tagText = (TextView)findViewById(R.id.gg_biaoqian1);
		categoryText = (TextView)findViewById(R.id.gg_biaoqian);
		titleView = (TextView)findViewById(R.id.gg_bt3);
		countText = (TextView)findViewById(R.id.xxxxnum);
		
		// With no entry the texts keep their layout values and the grid stays empty.
		if (detailMap != null) {
			bindDetail(detailMap);			
		
			// The tag line joins xlx and xqs with a space; bt fills both the category and the
			// title.
			tagText.setText((String)detailMap.get("xlx")+" "+(String)detailMap.get("xqs"));
			categoryText.setText((CharSequence)detailMap.get("bt"));
			titleView.setText((CharSequence)detailMap.get("bt"));
			// Two full-width spaces indent the first line of the body.
			contentView.setText("　　"+(String)detailMap.get("nr"));
		}
		
        backButton = (Button)findViewById(R.id.gg_back);
        backButton.setOnClickListener(backListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionMyBookDown);
		registerReceiver(receiver, filter);
	}
    
    @Override
    public void onDestroy(){
        unregisterReceiver(receiver);
        
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only finishes this screen and consumes the key.
            finish();
            return true;
        } 
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume(){
    	ServiceProxy.submit(AppConstants.actionMyBookDown);
    	super.onResume();
    }
}
