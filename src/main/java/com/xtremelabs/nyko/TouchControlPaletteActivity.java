/*
 * Lets the user lay out on-screen touch buttons for the current profile by dragging gamepad button
 * images from a scrolling palette onto a game screenshot background. At creation the saved
 * positions for the profile are loaded, and each saved button is moved out of the palette into the
 * root view at its stored coordinates, leaving a faded, fixed copy behind. Pressing done records
 * the position of every button in the root view and stores it for the profile, while reset
 * rebuilds the whole screen with an empty palette. The palette can be docked left or right, and
 * physical button events can highlight the placed buttons through setHighlightedButtonByCode.
 */
package com.xtremelabs.nyko;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.sdk.common.Mappings;
import com.xtremelabs.nyko.views.PaletteItem;

import java.util.HashMap;

/**
 * This activity controls the Touch Palette to dynamically remap the location of buttons on the screen. 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class TouchControlPaletteActivity extends KeyRemapperActivity {


	/**
	 * The static arrays come in groups of four per control group, and they are parallel by index:
	 * entry i of the image, highlighted image, down-code and up-code arrays all describe the same
	 * button. Each analog group has five entries, ending with the stick click.
	 */
	static final int [] lanalogIds = { R.drawable.palette_analogl_down, R.drawable.palette_analogl_left, R.drawable.palette_analogl_right, R.drawable.palette_analogl_up, R.drawable.palette_analogl_click };
	static final int [] lanalogIdsHL = { R.drawable.palette_analogl_down_hl, R.drawable.palette_analogl_left_hl, R.drawable.palette_analogl_right_hl, R.drawable.palette_analogl_up_hl, R.drawable.palette_analogl_click_hl };
	static final int [] lanalogDownIds = { Mappings.DOWN_LANALOG_DOWN, Mappings.DOWN_LANALOG_LEFT, Mappings.DOWN_LANALOG_RIGHT, Mappings.DOWN_LANALOG_UP, Mappings.DOWN_L3 };
	static final int [] lanalogUpIds = { Mappings.UP_LANALOG_DOWN, Mappings.UP_LANALOG_LEFT, Mappings.UP_LANALOG_RIGHT, Mappings.UP_LANALOG_UP, Mappings.UP_L3 };
	static final int [] ranalogIds = { R.drawable.palette_analogr_down, R.drawable.palette_analogr_left, R.drawable.palette_analogr_right, R.drawable.palette_analogr_up, R.drawable.palette_analogr_click };
	static final int [] ranalogIdsHL = { R.drawable.palette_analogr_down_hl, R.drawable.palette_analogr_left_hl, R.drawable.palette_analogr_right_hl, R.drawable.palette_analogr_up_hl, R.drawable.palette_analogr_click_hl };
	static final int [] ranalogDownIds = { Mappings.DOWN_RANALOG_DOWN, Mappings.DOWN_RANALOG_LEFT, Mappings.DOWN_RANALOG_RIGHT, Mappings.DOWN_RANALOG_UP, Mappings.DOWN_R3 };
	static final int [] ranalogUpIds = { Mappings.UP_RANALOG_DOWN, Mappings.UP_RANALOG_LEFT, Mappings.UP_RANALOG_RIGHT, Mappings.UP_RANALOG_UP, Mappings.UP_R3 };
	static final int [] dpadIds = { R.drawable.palette_dpad_down, R.drawable.palette_dpad_left, R.drawable.palette_dpad_right, R.drawable.palette_dpad_up };
	static final int [] dpadIdsHL = { R.drawable.palette_dpad_down_hl, R.drawable.palette_dpad_left_hl, R.drawable.palette_dpad_right_hl, R.drawable.palette_dpad_up_hl };
	static final int [] dpadDownIds = { Mappings.DOWN_DPAD_DOWN, Mappings.DOWN_DPAD_LEFT, Mappings.DOWN_DPAD_RIGHT, Mappings.DOWN_DPAD_UP };
	static final int [] dpadUpIds = { Mappings.UP_DPAD_DOWN, Mappings.UP_DPAD_LEFT, Mappings.UP_DPAD_RIGHT, Mappings.UP_DPAD_UP };
	static final int [] rButtonIds = { R.drawable.palette_rightbtn_1, R.drawable.palette_rightbtn_2, R.drawable.palette_rightbtn_3, R.drawable.palette_rightbtn_4 };
	static final int [] rButtonIdsHL = { R.drawable.palette_rightbtn_1_hl, R.drawable.palette_rightbtn_2_hl, R.drawable.palette_rightbtn_3_hl, R.drawable.palette_rightbtn_4_hl };
	static final int [] rButtonDownIds = { Mappings.DOWN_BUTTON_A, Mappings.DOWN_BUTTON_B, Mappings.DOWN_BUTTON_X, Mappings.DOWN_BUTTON_Y };
	static final int [] rButtonUpIds = { Mappings.UP_BUTTON_A, Mappings.UP_BUTTON_B, Mappings.UP_BUTTON_X, Mappings.UP_BUTTON_Y };
	static final int [] shoulderButtonIds = { R.drawable.palette_l1, R.drawable.palette_r1, R.drawable.palette_l2, R.drawable.palette_r2 };
	static final int [] shoulderButtonIdsHL = { R.drawable.palette_l1_hl, R.drawable.palette_r1_hl, R.drawable.palette_l2_hl, R.drawable.palette_r2_hl };
	static final int [] shoulderButtonDownIds = { Mappings.DOWN_L1, Mappings.DOWN_R1, Mappings.DOWN_L2, Mappings.DOWN_R2 };
	static final int [] shoulderButtonUpIds = { Mappings.UP_L1, Mappings.UP_R1, Mappings.UP_L2, Mappings.UP_R2 };
	static final int [] startSelectIds = { R.drawable.palette_start, R.drawable.palette_select };
	static final int [] startSelectIdsHL = { R.drawable.palette_start_hl, R.drawable.palette_select_hl };
	static final int [] startSelectDownIds = { Mappings.DOWN_START, Mappings.DOWN_SELECT };
	static final int [] startSelectUpIds = { Mappings.UP_START, Mappings.UP_SELECT };
	

	int pastX = 0;
	int pastY = 0;
	/**
	 * Maps the id of a button placed in the root view to its saved x,y position in pixels; null
	 * after reset, so handleUI restores nothing.
	 */
	HashMap<Integer, Pair<Integer, Integer>> mappings;
	View rootView;
	ScrollView buttonHolderScrollview;
	RelativeLayout buttonPalette;
	TouchControlPaletteListener buttonListener;
	NykoProfile currProf; 
	private Button cancelButton;
	private Button resetButton;
	private Button screenshotButton;
	private Button doneButton;
	private LinearLayout scrollLayout;
	private Bitmap gameScreenshotBitmap;
	boolean paletteIsLeft;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_palette);
		buttonListener = new TouchControlPaletteListener();
		ActivityHandler.setTouchControlPaletteActivity(this);
		
		currProf = ProfileManager.get().getCurrentProfile();
		// Reads the saved layout before handleUI runs, because handleUI uses these mappings to
		// restore positions.
		this.mappings = NykoPreferences.getDatabase().getTouchMappings(currProf.getProfileID());
		
		paletteIsLeft = true;
		handleUI();
	}


	private void handleUI(){
		// rootView must be assigned before updateTouchButtonImage, which sets its background.
		rootView = findViewById(R.id.touchRootView);
		updateTouchButtonImage(NykoPreferences.getDatabase().getTouchScreenshotPath(currProf.getProfileID()));
		doneButton = (Button) findViewById(R.id.doneButton);
		doneButton.setOnClickListener(buttonListener);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(buttonListener);
		resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.setOnClickListener(buttonListener);
		screenshotButton = (Button) findViewById(R.id.screenshotButton);
		screenshotButton.setOnClickListener(buttonListener);
		// Created before loadPalette, which adds every divider, label and button to this layout.
		buttonPalette = new RelativeLayout(this);
		loadPalette();
		
		if(mappings != null) {
			// Restore the positions of the buttons in the view based on the stored mappings.
			// Each placed button moves to the root view and leaves a faded, fixed copy in the palette
			for(Integer buttonId : mappings.keySet()) {
				// Saved keys are the ids of placed buttons, which are the palette id plus 9999.
				// For example, the first left-analog button has palette id 827458, so it is saved
				// as 837457 and found here by subtracting 9999.
				View item = buttonPalette.findViewById(buttonId - 9999);
				if(item != null) {
					Pair<Integer, Integer> pos = mappings.get(buttonId);
					PaletteItem copy = new PaletteItem(this, false);
					RelativeLayout.LayoutParams myParams = (RelativeLayout.LayoutParams)item.getLayoutParams();
					
					// copy over layout params
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myParams);
					// getRules returns one entry per rule verb, so each verb is copied across by
					// index. The copy takes over the original's BELOW chain, which keeps the
					// palette items below it in place.
					int[] ids = myParams.getRules();
					for(int i = 0; i < ids.length; i++) {
						params.addRule(i, ids[i]);
					}
					
					// clear layout rules on new original
					for(int i = 0; i < ids.length; i++) {
						// Setting a rule to 0 removes it, and the margins are zeroed next, so the
						// moved button is placed only by setX and setY in the root view.
						myParams.addRule(i,0);
					}
					
					myParams.setMargins(0, 0, 0, 0);
					
					// copy over the contents
					copy.setId(item.getId());
					copy.setLayoutParams(params);
					
					// New drawables wrap the same bitmaps, so the copy does not share the
					// original's drawable objects.
					BitmapDrawable copyDown = new BitmapDrawable(((PaletteItem)item).getImageDown().getBitmap());
					BitmapDrawable copyUp = new BitmapDrawable(((PaletteItem)item).getImageUp().getBitmap());
					
					copy.setImageDown(copyDown);
					copy.setImageUp(copyUp);
					copy.setImageUpActive();
					copy.setAlpha(100);
					copy.setMoveable(false);		
					copy.setIdDown(((PaletteItem)item).getIdDown());
					copy.setIdUp(((PaletteItem)item).getIdUp());
					
					// edit id's and add to correct views
					item.setId(item.getId() + 9999);
					buttonPalette.removeView(item);
					buttonPalette.addView(copy);
					
					// set the copy as the reference within the original
					((PaletteItem)item).setCopy(copy);
					
					((RelativeLayout) rootView).addView(item);
					
					item.setX(pos.first);
					item.setY(pos.second);
				}
			}
		}
		
		scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
		// Keeps the palette drawn above buttons that were added to the root view after it.
		scrollLayout.bringToFront();
		
		ScrollView buttonsAvailableScroller = (ScrollView)scrollLayout.findViewById(R.id.buttonsAvailableScroller);
		buttonsAvailableScroller.addView(buttonPalette);
		buttonPalette.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollLayout.bringToFront();
				// Returning false leaves the touch unconsumed, so scrolling and dragging still
				// receive it.
				return false;
			}
			
		});
		
		ImageView arrow = (ImageView)findViewById(R.id.palette_arrow_left);
		arrow.setOnClickListener(buttonListener);

		ImageView arrow1 = (ImageView)findViewById(R.id.palette_arrow_right);
		arrow1.setOnClickListener(buttonListener);
		
		// The palette starts docked on the left, so only the arrow that moves it right is useful.
		setLeftArrowVisible(false);
	}

	private void movePaletteLeft() {
		// This constructor gets a plain ViewGroup.LayoutParams and copies only width and height,
		// so the earlier ALIGN_PARENT_RIGHT rule is dropped. -1 sets the new rule.
		RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(scrollLayout.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        scrollLayout.setLayoutParams(params);
        
        setLeftArrowVisible(false);
        setRightArrowVisible(true);
        scrollLayout.bringToFront();
        // Re-raised so the moved palette stays above the placed buttons.
        paletteIsLeft = true;
	}

	private void movePaletteRight() {
		RelativeLayout.LayoutParams  params =
                new RelativeLayout.LayoutParams(scrollLayout.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        scrollLayout.setLayoutParams(params);
        
        setLeftArrowVisible(true);
        setRightArrowVisible(false);
        scrollLayout.bringToFront();
        paletteIsLeft = false;
	}
	
	public boolean isPaletteLeft() {
		return paletteIsLeft;
	}
	
	public View getRootView(){
		return rootView;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers again on resume, so the handler points at this instance whenever it is in the
		// foreground.
		ActivityHandler.setTouchControlPaletteActivity(this);
	}

	private void setLeftArrowVisible(boolean visible) {
		ImageView img = (ImageView) findViewById(R.id.palette_arrow_left);
		if (visible) {
			img.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the arrow's layout space, so the surrounding layout does not shift.
			img.setVisibility(View.INVISIBLE);
		}

	}
	
	private void setRightArrowVisible(boolean visible) {
		ImageView img = (ImageView) findViewById(R.id.palette_arrow_right);
		if (visible) {
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.INVISIBLE);
		}

	}
	
	public void updateTouchButtonImage(String path){
		// A null path, or a file that BitmapFactory cannot decode, leaves the current background
		// unchanged.
		if(path != null){
			gameScreenshotBitmap = BitmapFactory.decodeFile(path);
			if(gameScreenshotBitmap != null){
				rootView.setBackgroundDrawable(new BitmapDrawable(gameScreenshotBitmap));
			}
		}
	}

	public void resetAllButtons(){
		((ViewGroup)rootView).removeAllViews();
		// removeAllViews dropped the palette holder together with the placed buttons. handleUI
		// looks up the buttons, arrows and scroll layout by id, so a fresh holder must be inflated
		// and attached before it runs.
		scrollLayout = (LinearLayout)View.inflate(TouchControlPaletteActivity.this, R.layout.touch_controls_palette_holder, null);
		loadPalette();
		((ViewGroup)rootView).addView(scrollLayout);
		// With mappings cleared, handleUI shows every button in the palette again. Nothing is
		// stored until done is pressed. The new palette starts on the left.
		mappings = null;
		paletteIsLeft = true;
		handleUI();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//Image picker result
        if(requestCode == 1000 && data != null) {
			// Tries to resolve the content URI to a file path first. If that fails, it falls back
			// to the raw URI path.
			Uri imageUri = data.getData();
			String path = Common.getRealPathFromURI(this, imageUri);
			if (path == null) {
				path = imageUri.getPath();
			}
			updateTouchButtonImage(path);
			if(path != null){
				NykoProfile currProf = ProfileManager.get().getCurrentProfile();
				// Stored for the profile, so handleUI loads this screenshot the next time the
				// screen opens.
				NykoPreferences.getDatabase().saveTouchScreenshotPath(currProf.getProfileID(), path);	
			}
		}
	}
	
	private void loadPalette(){
		// Only the first group skips the BELOW rule, so it sits at the top. Each later group
		// stacks under the last child added. The plain images are passed as the up images and the
		// highlighted ones as the down images.
		loadPaletteItems("Left Analog", lanalogIds, lanalogIdsHL, lanalogDownIds, lanalogUpIds, true);
		loadPaletteItems("Right Analog", ranalogIds, ranalogIdsHL, ranalogDownIds, ranalogUpIds, false);
		loadPaletteItems("Directional Pad", dpadIds, dpadIdsHL, dpadDownIds, dpadUpIds, false);
		loadPaletteItems("Right Buttons", rButtonIds, rButtonIdsHL, rButtonDownIds, rButtonUpIds, false);
		loadPaletteItems("L1, R1 / L2, R2", shoulderButtonIds, shoulderButtonIdsHL, shoulderButtonDownIds, shoulderButtonUpIds, false);
		loadPaletteItems("Start / Select", startSelectIds, startSelectIdsHL, startSelectDownIds, startSelectUpIds, false);
	}

	private void loadPaletteItems(String label, int[] imgUpList, int[] imgDownList, int[] idsDown, int[] idsUp, boolean first){
		View v = new View(this);
		v.setBackgroundColor(Color.GRAY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(220, 2);
		// Ids are the child count before the add plus 827456, so they rise by one for each child.
		// Left Analog gets 827456 for the divider, 827457 for the label and 827458 to 827462 for
		// its buttons.
		v.setId(buttonPalette.getChildCount() + 827456);
		params.setMargins(5, 10, 5, 10);
		if(!first){
			params.addRule(RelativeLayout.BELOW, buttonPalette.getChildAt(buttonPalette.getChildCount() -1).getId());
		}
		v.setLayoutParams(params);
		
		buttonPalette.addView(v);

		TextView tv = new TextView(this);
		tv.setText(label);
		tv.setId(buttonPalette.getChildCount() + 827456);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(220, 20);
		params1.setMargins(0, 0, 0, 10);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		params1.addRule(RelativeLayout.BELOW,  buttonPalette.getChildAt(buttonPalette.getChildCount() -1).getId());
		tv.setLayoutParams(params1);

		buttonPalette.addView(tv);

		for (int i = 0; i < imgDownList.length; i++) {
			PaletteItem view = new PaletteItem(this);
			view.setId(buttonPalette.getChildCount() + 827456);
			
			Bitmap imgDown = BitmapFactory.decodeResource(this.getResources(), imgDownList[i]);
			BitmapDrawable imgDownDrawable = new BitmapDrawable(this.getResources(), imgDown);
		    // The item is sized to its highlighted bitmap.
		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(imgDown.getWidth(),imgDown.getHeight());
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			params2.addRule(RelativeLayout.BELOW,  buttonPalette.getChildAt(buttonPalette.getChildCount() -1).getId());
			params2.setMargins(0, 5, 0, 5);
			view.setLayoutParams(params2);
			
			Bitmap imgUp = BitmapFactory.decodeResource(this.getResources(), imgUpList[i]);
			BitmapDrawable imgUpDrawable = new BitmapDrawable(this.getResources(), imgUp);
			
			view.setImageDown(imgDownDrawable);
			view.setImageUp(imgUpDrawable);
			view.setIdDown(idsDown[i]);
			view.setIdUp(idsUp[i]);
			// Buttons start showing the plain, not-pressed image.
			view.setImageUpActive();

			buttonPalette.addView(view);

		}
	}
	
	public void setHighlightedButtonByCode(int value, int action){
		
		// Only children of the root view are scanned, so only buttons placed on the screen can be
		// highlighted, not the ones still in the palette.
		int count = ((RelativeLayout)rootView).getChildCount();
		if(action == MotionEvent.ACTION_DOWN){
			NLog.d("DOWN PRESSED:" + ", value: " + value);
			for( int i = 0; i < count; i++){
				View v = ((RelativeLayout)rootView).getChildAt(i);
				if( v instanceof PaletteItem){
					if(((PaletteItem)v).getIdDown() == value){
						final PaletteItem view = (PaletteItem)v;
						// The view change is posted to the UI thread, so this method can be called
						// from another thread. The break means only the first button with a
						// matching code changes.
						runOnUiThread(new Runnable(){
							public void run(){
								view.setImageDownActive();
							}
						});
						break;
					}
				}
			}
		}else if(action == MotionEvent.ACTION_UP){
			NLog.d("UP PRESSED:" + ", value: " + value);
			for( int i = 0; i < count; i++){
				View v = ((RelativeLayout)rootView).getChildAt(i);
				if( v instanceof PaletteItem){
					if(((PaletteItem)v).getIdUp() == value){
						final PaletteItem view = (PaletteItem)v;
						runOnUiThread(new Runnable(){
							public void run(){
								view.setImageUpActive();
							}
						});
						break;
					}
				}
			}
		}
	}

	private class TouchControlPaletteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Built fresh on each click and used only by done. It shadows the activity's field, so
			// the loaded mappings are never changed here.
			HashMap<Integer, Pair<Integer, Integer>> mappings = new HashMap<Integer, Pair<Integer, Integer>>(); 
			switch(v.getId()) {
				case R.id.palette_arrow_left:
					TouchControlPaletteActivity.this.movePaletteLeft();
					break;
				case R.id.palette_arrow_right:
					TouchControlPaletteActivity.this.movePaletteRight();
					break;
				case R.id.resetButton:
					TouchControlPaletteActivity.this.resetAllButtons();
					break;
				case R.id.screenshotButton:
					Common.startImagePicker();
					break;
				case R.id.doneButton:
					RelativeLayout rl = (RelativeLayout)TouchControlPaletteActivity.this.rootView;
					int count = rl.getChildCount();
					for(int i = 0; i < count; i++) {
						View child = rl.getChildAt(i);
						if(child instanceof PaletteItem) {
							// Ids here are the shifted ids of placed buttons, and positions are
							// cut to whole pixels. Buttons still in the palette are not saved.
							mappings.put(child.getId(), new Pair<Integer, Integer>((int)child.getX(), (int)child.getY()));
							NLog.d("Saving TOUCH Id: " + child.getId() + " Position:" + child.getX() + "," + child.getY());						
						}
					}
					NykoPreferences.getDatabase().saveTouchMappings(TouchControlPaletteActivity.this.currProf.getProfileID(), mappings);
					TouchControlPaletteActivity.this.finish();
					break;
				case R.id.cancelButton:
					// Finishes without saving, so dragged buttons and any reset are discarded.
					TouchControlPaletteActivity.this.finish();
					break;
				default:
					break;
			}
		}

	}
}
