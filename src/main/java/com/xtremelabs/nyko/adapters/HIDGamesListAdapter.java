/*
 * Feeds a horizontal list of game columns, where each element of m_data is a JSONArray holding one
 * or two game objects drawn in the row's two click areas. getView inflates or recycles a row,
 * clears it with resetView, then calls setupItem once per filled slot. setupItem reads the name,
 * company, package and icon keys, marks games found in the "gamelist" JSON stored in the
 * "addedgameslist" preferences as removable, and wires click, long-click and touch listeners.
 * Clicks open a ProfileDialog for installed packages or a market page otherwise, unless the shared
 * moved flag shows the touch became a drag. Icons of installed packages come from Common; others
 * are fetched by DownloadImagesTask, tracked through a DownloadedDrawable placeholder so a
 * recycled ImageView ends up showing only the bitmap of its latest URL.
 */
package com.xtremelabs.nyko.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.xtremelabs.nyko.HIDGameSelectorActivity;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.views.HIDItemView;
import com.xtremelabs.nyko.views.ProfileDialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HIDGamesListAdapter extends ArrayAdapter<JSONArray> {

	/**
	 * Used for inflating, resources and window metrics, and to refresh the installed games after a
	 * removal.
	 */
	private final HIDGameSelectorActivity context;
	/**
	 * The same list handed to ArrayAdapter; each element is one column of one or two games.
	 */
	private ArrayList<JSONArray> m_data;
	/**
	 * Icon size in pixels, recomputed on every setupItem call and shared by all slots.
	 */
	int width;
	int height;
	/**
	 * Replaced on each setupItem call; the remove listeners read this shared field at click time.
	 */
	JSONArray addedGamesList;
	/**
	 * Scratch results of setupItem's lookup; they are copied into a final local and the button tag
	 * before the next slot overwrites them, and customgameIndex keeps its previous value when no
	 * match is found.
	 */
	boolean iscustomgame=false;
	int customgameIndex=0;
	/**
	 * Raw screen position of the current finger-down, null between gestures.
	 */
	PointF touch=null;
	/**
	 * Set once a finger travels more than 25 pixels; shared by all slots and read by the click and
	 * long-click listeners.
	 */
	boolean moved=false;
	
	public HIDGamesListAdapter(HIDGameSelectorActivity context,ArrayList<JSONArray> values) {
		super(context, R.layout.listitem, values);
		m_data=values;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View rowView = convertView;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(rowView==null)
				rowView = inflater.inflate(R.layout.listitem, parent, false);
		else{
			// A recycled row tagged "profile" comes from another layout, so a fresh listitem row
			// is inflated in its place.
			if(rowView.getTag().toString().compareTo("profile")==0)
				rowView = inflater.inflate(R.layout.listitem, parent, false);
		}
		//This is needed because item is recycled in listview and we set list item visibilty to visible on long click so this is to reset 
		resetView(rowView);
		// The parent has to be a HorizontalListView, because setupItem needs its height and its
		// scrollTo and scrollFrom methods.
		HorizontalListView hlv = (HorizontalListView) parent;
		// A column of one game binds only the first click area; any other length than 1 or 2 binds
		// neither slot, leaving the row as resetView cleared it.
		if(m_data.get(position).length()==1){
			
			View view = rowView.findViewById(R.id.listitem_clickarea1);
			setupItem(view, position,hlv);
		}
		if(m_data.get(position).length()==2){
		
			View view = rowView.findViewById(R.id.listitem_clickarea1);
			setupItem(view, position,hlv);
			
			view = rowView.findViewById(R.id.listitem_clickarea2);
			setupItem(view, position,hlv);
		}
		return rowView;
	}
	
	/**
	 * Clears buttons, texts and images in both slots, and the second slot's listeners. The first
	 * failed lookup or cast is logged and leaves the remaining views unreset.
	 */
	private void resetView(View view) {
		try{
		if(view!=null){
		((Button)view.findViewById(R.id.remove_game_button)).setVisibility(View.INVISIBLE);
		((Button)view.findViewById(R.id.remove_game_button_1)).setVisibility(View.INVISIBLE);
		
		((TextView)view.findViewById(R.id.listItemTF)).setText("");
		((TextView)view.findViewById(R.id.listItemTF_1)).setText("");
		((TextView)view.findViewById(R.id.listItemTF1)).setText("");
		((TextView)view.findViewById(R.id.listItemTF1_1)).setText("");
		
		((ImageView)view.findViewById(R.id.listItemImage)).setImageDrawable(null);
		((ImageView)view.findViewById(R.id.listItemImage_1)).setImageDrawable(null);
		// A column with one game leaves the second slot unbound: it must not open the last one's.
		view.findViewById(R.id.listitem_clickarea2).setOnClickListener(null);
		view.findViewById(R.id.listitem_clickarea2).setOnLongClickListener(null);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds one slot: the click area's tag, "0" or "1", is both the index into the column's
	 * JSONArray and the choice between the two sets of child view ids.
	 */
	@SuppressLint("NewApi")
	private void setupItem(View view, final int position, final HorizontalListView hlv){
		view.setFocusable(true);
		view.setClickable(true);
		view.setEnabled(true);
		// The focused slot gets the item background and the list is told through scrollTo, or
		// scrollFrom on losing focus, about the slot's container.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setBackgroundDrawable(hasFocus ? context.getResources().getDrawable(R.drawable.listitem_bg) : null);
				if(hasFocus)
					hlv.scrollTo((View)v.getParent());
				else
					hlv.scrollFrom((View)v.getParent());
			}
		});
		
		//register remove button
		int jsonarrayindex=Integer.parseInt(view.getTag().toString());
		
		// Each slot's container is set to half the list height, so a 400 pixel list gives 200
		// pixel slots.
		int h = hlv.getHeight();
		((View)view.getParent()).getLayoutParams().height = h/2;
		
		Button removegame;
		 // Each slot has its own remove button, hidden until a long click shows it.
		 if(jsonarrayindex==0)
		    removegame = (Button) view.findViewById(R.id.remove_game_button);
		  else
		    removegame = (Button) view.findViewById(R.id.remove_game_button_1);
		removegame.setVisibility(View.INVISIBLE);
		
		SharedPreferences addedGames = ActivityHandler.getHIDGameSelectorActivity().getSharedPreferences("addedgameslist", Context.MODE_PRIVATE);
		// Reset before the lookup so a failed parse leaves the flag false and the button disabled.
		addedGamesList = new JSONArray();
		iscustomgame = false;
		
		try {
			// With nothing stored, parsing the default fails and the catch disables the button.
			addedGamesList = new JSONArray(addedGames.getString("gamelist", ""));
			JSONObject gdata = m_data.get(position).getJSONObject(jsonarrayindex);
			// Matches by package name and stops at the first match; with a stored list [A, B, C]
			// and this slot showing B, customgameIndex becomes 1.
			for(int i=0;i<addedGamesList.length();i++){
				String installedPackage = addedGamesList.getJSONObject(i).getString("package");
				String packageName=gdata.getString("package");
				if(installedPackage.compareTo(packageName)==0){
					iscustomgame=true;
					customgameIndex=i;
					break;
				}
			}
			if(!iscustomgame)
				removegame.setEnabled(false);
			else
				removegame.setEnabled(true);
		} catch (Exception e1) {
			removegame.setEnabled(false);
		}
		// The index goes on the button's tag and the flag into the listener, so a click removes
		// the entry found when this slot was bound.
		final boolean slotIsCustomGame = iscustomgame;
		removegame.setTag(customgameIndex);
		// The click rebuilds the stored list without the tagged index, so index 1 of [A, B, C]
		// leaves [A, C]; entries that fail to read are dropped too, then the list is written back
		// and the activity refreshes.
		removegame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(slotIsCustomGame){
					int index = (Integer)arg0.getTag(); 
					JSONArray newgameslist = new JSONArray();

					for(int i=0;i<addedGamesList.length();i++){
						if(index!=i)
							try {
								newgameslist.put(addedGamesList.getJSONObject(i));
							} catch (Exception e) {

							}
					}

					SharedPreferences addedGames = ActivityHandler.getHIDGameSelectorActivity().getSharedPreferences("addedgameslist", Context.MODE_PRIVATE);
					String toAdd = newgameslist.toString();
					SharedPreferences.Editor editor = addedGames.edit();
					editor.putString("gamelist", toAdd);
					// commit returns after the write, so the stored list is already updated when
					// refreshInstalledGames runs.
					editor.commit();
					context.refreshInstalledGames();
				}
				
			}
		});
		
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// TV density gives both smaller text (80 percent of the dimension) and smaller icons (an
		// eighth instead of a sixth of the shorter screen side).
		boolean istvdpi = metrics.densityDpi == DisplayMetrics.DENSITY_TV;			
		
		TextView textView = null;
		// The name goes to the slot's first text view; slots 0 and 1 use separate ids.
		if(jsonarrayindex==0)
			textView = (TextView) view.findViewById(R.id.listItemTF);
		if(jsonarrayindex==1)
			textView = (TextView) view.findViewById(R.id.listItemTF_1);
		if(istvdpi) {
			float fontSize = context.getResources().getDimension(R.dimen.hid_game_icon_font_size1);
			// With a 30 pixel dimension the text is set to 24 pixels.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f*fontSize);
		}
		try {
			textView.setText(m_data.get(position).getJSONObject(jsonarrayindex).getString("name"));
		} catch (Exception e1) {

		}
		
		if(jsonarrayindex==0)
			textView = (TextView) view.findViewById(R.id.listItemTF1);
		if(jsonarrayindex==1)
			textView = (TextView) view.findViewById(R.id.listItemTF1_1);
		if(istvdpi) {
			float fontSize = context.getResources().getDimension(R.dimen.hid_game_icon_font_size1);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f*fontSize);
		}
		// Cleared first so a game without a company leaves the line blank rather than showing a
		// recycled value.
		textView.setText("");
		try {
			textView.setText("" + m_data.get(position).getJSONObject(jsonarrayindex).getString("company"));
		} catch (Exception e1) {

		}
		
		ImageView imageView = null;
		if(jsonarrayindex==0)
			imageView = (ImageView) view.findViewById(R.id.listItemImage);
		if(jsonarrayindex==1)
			imageView = (ImageView) view.findViewById(R.id.listItemImage_1);

		// The default icon stays when the package is not installed and no icon URL is given, and
		// is set again if any lookup throws.
		imageView.setImageResource(R.drawable.default_game_icon);
		Display display = context.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Before HONEYCOMB_MR2, Display.getSize is not available, so the width and height getters
		// are used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		} else {
			display.getSize(size);
		}
		if (istvdpi) {
			// On a 1080 by 1920 display the shorter side is 1080, giving 135 pixel icons on TV
			// density and 180 otherwise.
			width = Math.min(size.y, size.x) / 8;
			height = Math.min(size.y, size.x) / 8;
		} else {
			width = Math.min(size.y, size.x) / 6;
			height = Math.min(size.y, size.x) / 6;
		}
		try{
			// An installed package shows its own icon at the computed width; otherwise a non-empty
			// "icon" URL is downloaded.
			if(Common.isPackageInstalled(m_data.get(position).getJSONObject(jsonarrayindex).getString("package"))){

				Drawable icon = Common.getApplicationIcon(m_data.get(position).getJSONObject(jsonarrayindex).getString("package"),width);
				imageView.setImageDrawable(icon);
				imageView.getLayoutParams().height = height;
				imageView.getLayoutParams().width = width;
			}else if(m_data.get(position).getJSONObject(jsonarrayindex).has("icon") && !m_data.get(position).getJSONObject(jsonarrayindex).getString("icon").equals("")){
				String url = m_data.get(position).getJSONObject(jsonarrayindex).getString("icon");
				imageView.getLayoutParams().height = height;
				imageView.getLayoutParams().width = width;
				// A download starts only if no task for this URL is already attached; the
				// DownloadedDrawable placeholder links the view to its task so later binds can
				// find or cancel it, and the thread pool lets downloads run in parallel.
				if (cancelPotentialDownload(url, imageView)) {
					DownloadImagesTask task = new DownloadImagesTask(imageView);
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
					imageView.setImageDrawable(downloadedDrawable);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
				}
			}
		}catch(Exception e){

			imageView.setImageResource(R.drawable.default_game_icon);
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The slot index is read again from the container's tag at click time, not from
				// the value captured at bind.
				HIDItemView parent = (HIDItemView) v.getParent();
				int jsonarrayindex=Integer.parseInt((String) parent.getTag());
			
				try {
					// A touch that became a drag is not treated as a click.
					if(!moved){
					JSONObject game = m_data.get(position).getJSONObject(jsonarrayindex);
					String gamePack = game.getString("package");
					if (Common.isPackageInstalled(gamePack)) {
						ProfileDialog pd = new ProfileDialog(context, "HID", game);
						pd.show();
					}else {
						// A package that is not installed opens its market details page instead.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + gamePack));
						context.startActivity(intent);
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		final Button button = removegame;
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
					try {
						if(moved)
							return false;
						// The button is handed to the activity's static setItemWithRemoveButton,
						// then shown; returning true consumes the long click, so no ordinary click
						// follows.
						HIDGameSelectorActivity.setItemWithRemoveButton(button);
						button.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
		});
		
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each new touch clears the drag flag, records its start and hides any remove
				// button left visible.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				moved=false;
				touch = new PointF(event.getRawX(),event.getRawY());
				HIDGameSelectorActivity.hideItemRemoveButton();
				HIDGameSelectorActivity.hideProfileItemRemoveButton();
				}
				
				// Movement beyond 25 pixels counts as a drag rather than a click
				if(event.getAction()==MotionEvent.ACTION_MOVE && touch!=null){
					PointF currentTouch = new PointF(event.getRawX(), event.getRawY());
					// Straight-line distance from the start: a move of 15 and 20 pixels gives 25,
					// still a click, while 18 and 24 gives 30, a drag.
					double distance = Math.sqrt((currentTouch.x-touch.x)*(currentTouch.x-touch.x)+(currentTouch.y-touch.y)*(currentTouch.y-touch.y));
					if(distance>25){
						moved=true;
					}
					
				}
				
				if(event.getAction()==MotionEvent.ACTION_UP){
					touch = null;
				}
				
				// Returning false leaves click and long-click detection to the view.
				return false;
			}
		});
	}
	

	/**
	 * Cancels a running download for the imageView if it is for a different url.
	 * @return false if the same url is already being downloaded, true otherwise
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		DownloadImagesTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			// The url field is set only once doInBackground runs, so a task still queued has a
			// null url and is cancelled even if it was for the same URL.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * @param imageView Any imageView 
	 * @return Retrieve the currently active download task (if any) associated with this imageView. null if there is no such task.
	 */
	private static DownloadImagesTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * Holds its ImageView weakly so a pending download does not keep the view alive; url is read
	 * by cancelPotentialDownload.
	 */
	public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

		String url;
		WeakReference<ImageView> imageViewReference = null;

		public DownloadImagesTask(ImageView imageViews) {
			imageViewReference = new WeakReference<ImageView>(imageViews);        
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			return download_Image(url);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A cancelled task's bitmap is treated like a failed download.
			if (isCancelled()) {
				result = null;
			}

			if (imageViewReference != null) {
				// If the view has been collected, getBitmapDownloaderTask returns null, the
				// comparison fails and nothing is drawn.
				ImageView imageView = imageViewReference.get();
				DownloadImagesTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with it
				if (this == bitmapDownloaderTask) {
					// A failed download shows the default icon instead of nothing.
					if (result != null)
						imageView.setImageBitmap(result);
					else
						imageView.setImageResource(R.drawable.default_game_icon);
				}
			}


		}

		private Bitmap download_Image(String url) {

			Bitmap bm = null;
			try {
				// Cache reads and writes are synchronized on the cache object, while the network
				// fetch runs outside the lock so downloads do not wait on each other.
				synchronized (Common.getBitmapCache()) {
					if(Common.getBitmapCache().get(url)!= null && Common.getBitmapCache().get(url).isBitmapValid()){
						bm = Common.getBitmapCache().get(url).getBitmap();
					}
				}
				if(bm==null){
					URL aURL = new URL(url);
					URLConnection conn = aURL.openConnection();
					conn.setUseCaches(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					bm = BitmapFactory.decodeStream(bis);
					bis.close();
					is.close();
					synchronized (Common.getBitmapCache()) {
						Common.getBitmapCache().put(url, bm);
					}
				}
			} catch (IOException e) {
			}	
			// After an IOException bm is null, and onPostExecute then shows the default icon.
			return bm;
		}

	}



	/**
	 * Black placeholder shown while downloading; its weak reference to the task is how
	 * getBitmapDownloaderTask finds the task from an ImageView.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<DownloadImagesTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(DownloadImagesTask bitmapDownloaderTask) {
			super(Color.BLACK);
			bitmapDownloaderTaskReference =
					new WeakReference<DownloadImagesTask>(bitmapDownloaderTask);
		}

		public DownloadImagesTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}

	}
}
