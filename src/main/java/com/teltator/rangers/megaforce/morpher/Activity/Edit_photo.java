/*
 * Edits a photo passed in as the "image_uri" extra: it shows the photo, lets the user lay movable
 * StickerView overlays on canvasView, and saves the composed mainFrame to a file that it hands to
 * CropActivity. At startup a background task copies the "sticker" asset folder into
 * AppLinks.STORAGE_PATH, then a second task unzips STORAGE_PATH + "sticker.zip" there and deletes
 * the zip, while another task lists the emoji assets. Stickers are picked in other activities
 * started from the category buttons or the emoji dialog, and a chosen image path arrives through
 * an "ACTION_DASH" broadcast. That path is loaded with Universal Image Loader and added as a
 * sticker, kept in stickers, with at most one marked in edit through currentSticker. The changed
 * flag, set by any button click, makes Back ask whether to save or discard.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.touch.BrushTouchCallback;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.touch.ImageTouchListener;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.view.StickerView;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.view.StickerView.OperationListener;
import com.teltator.rangers.megaforce.morpher.adapter.EmojiAdapter;
import com.teltator.rangers.megaforce.morpher.options.ValueOption;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Edit_photo extends BaseAdActivity implements OnClickListener {

	/**
	 * Assigned only by initImageLoader, which stickerReceiver calls right before loadStickerImage,
	 * so loadStickerImage depends on that call order.
	 */
	ImageLoader imageLoader;
	RelativeLayout mainFrame;

	ImageView mainImage;


	ImageView celebrityButton;

	ImageView menButton, womenButton, kidsButton, otherButton, lockButton;
	String imageUri;
	ImageView nextButton;

	/**
	 * Target directory of the unzip step, set in onCreate to AppLinks.STORAGE_PATH.
	 */
	String saveDir;
	String folderName = "sticker";
	String assetFolder = "sticker";
	/**
	 * Set in onCreate to STORAGE_PATH + folderName + ".zip", so with folderName "sticker" it is
	 * STORAGE_PATH + "sticker.zip".
	 */
	String zipPath;
	/**
	 * True while mainImage has no touch listener; lockClickListener flips it and attaches or
	 * removes the listener to match.
	 */
	boolean locked = true;
	/**
	 * Set by every click handled in onClick and by the save button; while true, Back opens the
	 * save dialog instead of leaving.
	 */
	boolean changed = false;

	/**
	 * The single sticker shown in edit mode; null until the first sticker is added.
	 */
	private StickerView currentSticker;

	RelativeLayout canvasView;
	private AlertDialog saveDialog;
	private Dialog stickerDialog;

	/**
	 * quality, format and tempName are the arguments SaveFilesTask passes to AppUtils.saveBitmap.
	 */
	private int quality = 100;
	private String format = "png";
	private String tempName = "temp";
	/**
	 * Reacts only to lockButton: the first tap unlocks by routing mainImage touches through an
	 * ImageTouchListener to touchListener, and the next tap detaches it and shows the lock icon
	 * again.
	 */
	OnClickListener lockClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			deselectSticker();
			if (v == lockButton) {
				if (locked) {
					locked = false;
					lockButton.setImageResource(R.drawable.btn_unlock);
					mainImage.setOnTouchListener(new ImageTouchListener(touchListener));

				} else {
					locked = true;
					lockButton.setImageResource(R.drawable.btn_lock);
					mainImage.setOnTouchListener(null);
				}
			}
		}

	};
	/**
	 * Every touch routed here first takes the current sticker out of edit mode; the per-action
	 * branches add nothing more.
	 */
	BrushTouchCallback touchListener = new BrushTouchCallback() {

		@Override
		public void onTouch(View v, MotionEvent e) {
			deselectSticker();
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
			}
			if (e.getAction() == MotionEvent.ACTION_UP) {

			}
			if (e.getAction() == MotionEvent.ACTION_MOVE) {

			}
		}
	};

	/**
	 * Called from onCreate and paired with unregisterStickerReceiver in onDestroy; registration
	 * errors are printed, not thrown, so onCreate goes on.
	 */
	private void registerStickerReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_DASH");
			registerReceiver(stickerReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterStickerReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; the catch absorbs that.
			unregisterReceiver(stickerReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismissing, cancelling and then clearing the field makes the next showSaveChangesDialog
	 * build a fresh dialog.
	 */
	private void dismissSaveDialog() {
		try {
			if (saveDialog != null) {
				if (saveDialog.isShowing()) {
					saveDialog.dismiss();
				}
				saveDialog.cancel();
				saveDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Edit mode is turned off on the old sticker before switching, which keeps at most one sticker
	 * in edit. A null argument leaves currentSticker null and the resulting NullPointerException
	 * is only logged.
	 */
	private void setEditingSticker(StickerView s) {
		try {
			if (currentSticker != null) {
				currentSticker.setInEdit(false);
			}
			currentSticker = s;
			currentSticker.setInEdit(true);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; a 2500-byte asset goes out as 1024, 1024
	 * and 452 bytes. Neither stream is closed here, the caller owns both.
	 */
	private void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = input.read(buffer)) != -1)
			output.write(buffer, 0, read);
	}

	/**
	 * onPreExecute shows the progress view, doInBackground copies the assets, and onPostExecute
	 * starts the unzip task on the UI thread; the progress view is hidden only when the unzip
	 * finishes. A failed copy is logged and the unzip still starts.
	 */
	private void extractAssetsInBackground() {
		new AsyncTask<Void, String, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Logger.logMessage(logTag, "##COPYAZIP");
				toggleProgressView(true);

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					copyAssetsToStorage();
				} catch (Exception e) {
					Logger.logException(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(String... values) {
			}

			@Override
			protected void onPostExecute(Void data) {
				Logger.logMessage(logTag, "##extractZIP START");
				// This starts the unzip of zipPath into saveDir. It must follow
				// the copy so the zip is already in storage.
				unzipStickersInBackground();
			}

		}.execute();
	}

	// Copies every file of the asset folder into the storage directory
	private void copyAssetsToStorage() {

		AssetManager assetMgr = getAssets();
		String[] files = null;
		try {
			// list returns bare names relative to assetFolder, so each path below is rebuilt as
			// assetFolder + "/" + name.
			files = assetMgr.list(assetFolder);
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}
		for (String filename : files) {
			System.out.println("File name => " + filename);
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetMgr.open(assetFolder + "/" + filename);
				Log.e(logTag, "assets Path : " + assetFolder + "/" + filename);
				// Each asset is written to STORAGE_PATH under its own name, replacing any file
				// already there. unzipStickersInBackground later looks for STORAGE_PATH +
				// "sticker.zip", so it finds an archive only if one of these assets has that name.
				out = new FileOutputStream(AppLinks.STORAGE_PATH + filename);
				copyStream(in, out);
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
			} catch (Exception e) {
				Log.e(logTag, e.getMessage());
			} finally {
				// Streams that a failure left open are closed before the next file.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException ignore) {
				}
			}
		}

	}

	/**
	 * Order matters: the layout must be set before findViewById, and zipPath and saveDir must be
	 * set before extractAssetsInBackground runs at the end. The emoji listing starts before the
	 * extras are even read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_photo);
		loadEmojiList();


		// The photo arrives only through the "image_uri" string extra; without it finish() is
		// called.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
			imageUri = getIntent().getExtras().getString("image_uri");
			Logger.logMessage(logTag, "file_path:" + imageUri);

		} else {
			finish();
		}
		registerStickerReceiver();
		canvasView = findViewById(R.id.canvasView);
		lockButton = findViewById(R.id.img_lock);
		lockButton.setOnClickListener(lockClickListener);
		saveDir = AppLinks.STORAGE_PATH;
		zipPath = AppLinks.STORAGE_PATH + folderName + ".zip";
		// mkdirs also creates any missing parent directories of STORAGE_PATH + "sticker".
		File f = new File(AppLinks.STORAGE_PATH + folderName);
		if (!f.isDirectory()) {
			f.mkdirs();
		}

		mainFrame = findViewById(R.id.layout_main_frame);
		// Touches on the whole frame also clear sticker selection through touchListener.
		mainFrame.setOnTouchListener(new ImageTouchListener(touchListener));

		celebrityButton = findViewById(R.id.img_celebrity);
		mainImage = findViewById(R.id.img_main);
		mainImage.setOnClickListener(this);
		menButton = findViewById(R.id.img_men);
		womenButton = findViewById(R.id.img_women);
		kidsButton = findViewById(R.id.img_kids);
		otherButton = findViewById(R.id.img_other);
		nextButton = findViewById(R.id.img_next);

		// Glide loads the photo from the imageUri string asynchronously, so mainImage may still be
		// empty when the rest of onCreate runs.
		Glide.with(getActivityContext()).load(imageUri).into(mainImage);

		celebrityButton.setOnClickListener(this);
		menButton.setOnClickListener(this);
		womenButton.setOnClickListener(this);
		kidsButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// The same ad check runs again in onResume.
		if (AppUtils.shouldShowAds(getActivityContext())) {
			setupAdContainer(R.id.adLayout);
			maybeShowInterstitial();
		}
		extractAssetsInBackground();
	}

	ArrayList<ValueOption> emojiList1 = new ArrayList<>();
	ArrayList<ValueOption> emojiList2 = new ArrayList<>();

	/**
	 * Each list is cleared before it is filled, so calling this again does not add duplicates. An
	 * IOException stops the fill and leaves the lists as far as they got.
	 */
	private void loadEmojiList() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... voids) {
				try {
					String[] dir1 = getAssets().list("emoji1");
					String[] dir2 = getAssets().list("emoji2");
					String[] dir3 = getAssets().list("emoji3");
					String[] dir4 = getAssets().list("emoji4");
					String[] dir5 = getAssets().list("emoji5");
					String[] dir6 = getAssets().list("emoji1");

					emojiList1.clear();
					for (String fileName : dir1) {
						ValueOption valueOption = new ValueOption();
						valueOption.label = "emoji1/" + fileName;
						emojiList1.add(valueOption);
					}
					emojiList2.clear();
					for (String fileName : dir6) {
						ValueOption valueOption = new ValueOption();
						valueOption.label = "emoji1/" + fileName;
						emojiList2.add(valueOption);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);

			}


		}.execute();
	}

	/**
	 * getInstance returns the library's process-wide ImageLoader, so repeated calls from the
	 * receiver are cheap.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}


	/**
	 * Any earlier dialog is dismissed and replaced. The dialog is full screen with a two-column
	 * grid; with an inline_padding of 16 px, each side of the list gets 8 px of padding plus the
	 * item decoration's spacing.
	 */
	public void showStickerDialog(Context mContext) {
		if (stickerDialog != null) {
			stickerDialog.dismiss();
			stickerDialog = null;
		}
		stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		stickerDialog.setContentView(R.layout.dialog_sticker);
		stickerDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		stickerDialog.setCanceledOnTouchOutside(false);


		RecyclerView emojieList = stickerDialog.findViewById(R.id.recyclerViewEmojie);
		emojieList.setLayoutManager(new GridLayoutManager(this, 2));
		emojieList.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
		emojieList.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

		final EmojiAdapter adapter = new EmojiAdapter(this, emojiList2);
		emojieList.setAdapter(adapter);
		adapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int pos) {
				stickerUri = Uri.parse("/android_asset/" + emojiList1.get(pos).label);
				String path = "/android_asset/" + emojiList1.get(pos).label;
				System.out.println("stiker_path--------1" + stickerUri.toString());
				try {
					Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
					intent.putExtra("sticker_path", path);
					startActivity(intent);
					stickerDialog.dismiss();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});

		ImageView imgBack = stickerDialog.findViewById(R.id.imgBack);
		imgBack.setImageResource(R.drawable.ic_back);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				stickerDialog.dismiss();
			}
		});


		stickerDialog.show();
	}

	/**
	 * A null bitmap is ignored. Each sticker fills canvasView (MATCH_PARENT, centered), is
	 * appended to stickers and becomes the editing sticker.
	 */
	public void addSticker(Bitmap mBitmap) {
		if (mBitmap != null) {
			try {
				final StickerView sticker = new StickerView(this);
				sticker.setBitmap(mBitmap);
				sticker.setOperationListener(new OperationListener() {

					@Override
					public void onDeleteClick() {

						// Deleting removes the sticker from both the list and the canvas so they
						// stay in step.
						stickers.remove(sticker);
						canvasView.removeView(sticker);
					}

					@Override
					public void onEdit(StickerView mStickerView) {
						// Tapping a sticker moves edit mode from the current one to the tapped
						// one.
						currentSticker.setInEdit(false);
						currentSticker = mStickerView;
						currentSticker.setInEdit(true);
					}
				});

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				canvasView.addView(sticker, layoutParams);
				stickers.add(sticker);
				setEditingSticker(sticker);

			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void loadStickerImage(String imagePath) {
		Logger.logMessage(logTag, "sticker_path OLD:" + imagePath);
		MemoryCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getDiskCache());
		imageLoader.loadImage("file://" + imagePath,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String uri, View view) {
						toggleProgressView(true);
					}

					@Override
					public void onLoadingComplete(String uri, View view, Bitmap photoImg) {
						toggleProgressView(false);
						if (photoImg != null) {

							Logger.logMessage(logTag, " photoImg.getHeight():" + photoImg.getHeight());
							Logger.logMessage(logTag, "photoImg.getWidth():" + photoImg.getWidth());
							addSticker(photoImg);
						}
					}

					@Override
					public void onLoadingFailed(String uri, View view, FailReason reason) {
						toggleProgressView(false);
					}

					@Override
					public void onLoadingCancelled(String uri, View view) {
						toggleProgressView(false);
					}
				});
	}

	/**
	 * The destination is created with mkdir, one level only, and its canonical path is the
	 * reference for every entry. Any exception ends the whole extraction and is logged, and files
	 * already written stay on disk.
	 */
	public void unzipFile(String zipFilePath, String destDirectory) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(new File(zipFilePath));

			new File(destDirectory).mkdir();
			String destPath = new File(destDirectory).getCanonicalPath();
			Enumeration zipFileEntries = zip.entries();

			// Process each entry
			while (zipFileEntries.hasMoreElements()) {
				// grab a zip file entry
				ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
				String currentEntry = entry.getName();

				File destFile = new File(destDirectory, currentEntry);
				String entryPath = destFile.getCanonicalPath();
				// Entries whose canonical path falls outside the destination are skipped. With
				// destination /s, the entry "../x.png" resolves to /x.png and is skipped.
				// Appending the separator stops a sibling such as /s2/y.png from matching the
				// prefix /s.
				if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator)) {
					continue;
				}
				// Creates parent folders for nested entries; for a directory entry only its parent
				// is created here.
				destFile.getParentFile().mkdirs();

				// Files are copied through 2048-byte buffers on both the read and the write side.
				if (!entry.isDirectory()) {
					BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
					int currentByte;
					// establish buffer for writing file
					byte data[] = new byte[2048];
					// write the current file to disk
					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);

					try {
						// read and write until last byte is encountered
						while ((currentByte = is.read(data, 0, 2048)) != -1) {
							dest.write(data, 0, currentByte);
						}
						dest.flush();
					} finally {
						// Closing the buffered stream also closes the FileOutputStream it wraps.
						dest.close();
						is.close();
					}
				}
			}
		} catch (Exception e) {
			Logger.logMessage(logTag, "ERROR: " + e.getMessage());
		} finally {
			// Closing the zip also closes any entry stream that a failure left open.
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException ignore) {
			}
		}
	}

	// Extracts the sticker zip into the save directory and deletes the zip afterwards
	public void unzipStickersInBackground() {
		new AsyncTask<Void, String, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					unzipFile(zipPath, saveDir);
				} catch (Exception e) {
					Logger.logException(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Void data) {
				// Runs on the UI thread after the unzip. If the plain delete leaves the zip in
				// place, it tries Context.deleteFile by bare name and then the canonical file,
				// then hides the progress view shown since extractAssetsInBackground began.
				super.onPostExecute(data);
				File file = new File(zipPath);
				file.delete();
				if (file.exists()) {
					try {
						getApplicationContext().deleteFile(file.getName());
						file.getCanonicalFile().delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				toggleProgressView(false);
				Logger.logMessage(logTag, "##extractZIP DONE");
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterStickerReceiver();
	}

	/**
	 * Ads are set up on every resume as well as in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (AppUtils.shouldShowAds(getActivityContext())) {
			setupAdContainer(R.id.adLayout);
			maybeShowInterstitial();
		}
	}

	Uri stickerUri;

	/**
	 * Acts only on "ACTION_DASH" intents carrying "sticker_path"; the image loader is initialised
	 * first because loadStickerImage reads it.
	 */
	BroadcastReceiver stickerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("ACTION_DASH")) {

				Bundle b = intent.getExtras();
				if (b != null && b.containsKey("sticker_path")) {
					initImageLoader();
					String imagePath = b.getString("sticker_path");
					Logger.logMessage(logTag, "sticker_path:--NEW " + imagePath);
					loadStickerImage(imagePath);
				}
			}
		}
	};

	/**
	 * Clears edit mode but keeps the currentSticker reference, so onEdit can later move edit mode
	 * away from it.
	 */
	public void deselectSticker() {
		if (currentSticker != null) {
			currentSticker.setInEdit(false);
		}
	}

	/**
	 * Save sets changed and closes just the dialog, keeping the editor open; Discard finishes the
	 * activity.
	 */
	public void showSaveChangesDialog() {
		try {
			dismissSaveDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));
			builder.setTitle(R.string.save_changes);
			builder.setMessage(R.string.save_changes_msg);
			builder.setCancelable(true);

			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}

						changed = true;
						Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						Logger.logException(e);
					}

				}
			});
			builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}

						getActivityContext().finish();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			saveDialog = builder.create();
			saveDialog.show();

			// The positive button takes the color stored under "APP_COLOR_THEME", "#424242" when
			// unset; getButton returns the buttons only after show(), so coloring comes after it.
			int appColor = Color.parseColor(AppUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242"));

			saveDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
			saveDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(appColor);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Back first clears sticker selection; with unsaved changes it asks before leaving.
	 */
	@Override
	public void onBackPressed() {
		deselectSticker();
		if (changed) {
			showSaveChangesDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Every sticker currently on canvasView, in the order added; onDeleteClick removes entries.
	 */
	ArrayList<View> stickers = new ArrayList<>();


	/**
	 * Every handled click marks changes, clears selection and triggers the ad calls before
	 * dispatching on the view id.
	 */
	@Override
	public void onClick(View v) {
		changed = true;
		deselectSticker();
		showInterstitialAd();
		rotateAd();
		switch (v.getId()) {

			case R.id.img_next:
				try {
					// mainFrame is rendered to a file, and on success the result opens in
					// CropActivity.
					new SaveFilesTask(true, false).execute(mainFrame);
				} catch (Exception e) {
					Logger.logException(e);
				}
				break;

			case R.id.img_main:
				deselectSticker();
				break;

			case R.id.img_celebrity:
				deselectSticker();

				showStickerDialog(getActivityContext());

				break;
			case R.id.img_men:
				// "c" names the category, and c1 to c16 are asset folders under sticker/men/; the
				// remaining keys up to c20 are filled with "NO/NO/NO". The women and other cases
				// follow the same twenty-key layout, while kids sends only "sticker_type".
				Intent men = new Intent(getApplicationContext(), StickerList.class);
				men.putExtra("c", "one");
				men.putExtra("c1", "sticker/men/hair_style/");
				men.putExtra("c2", "sticker/men/mustache/");
				men.putExtra("c3", "sticker/men/beard/");
				men.putExtra("c4", "sticker/men/goggles/");
				men.putExtra("c5", "sticker/men/caps/");
				men.putExtra("c6", "sticker/men/turben/");
				men.putExtra("c7", "sticker/men/tie/");
				men.putExtra("c8", "sticker/men/eye_lence/");
				men.putExtra("c9", "sticker/men/suit/");
				men.putExtra("c10", "sticker/men/jacket/");
				men.putExtra("c11", "sticker/men/kurta/");
				men.putExtra("c12", "sticker/men/shirt/");
				men.putExtra("c13", "sticker/men/sherwani/");
				men.putExtra("c14", "sticker/men/tshirt/");
				men.putExtra("c15", "sticker/men/police_suit/");
				men.putExtra("c16", "sticker/men/six_pack/");
				men.putExtra("c17", "NO/NO/NO");
				men.putExtra("c18", "NO/NO/NO");
				men.putExtra("c19", "NO/NO/NO");
				men.putExtra("c20", "NO/NO/NO");
				startActivity(men);
				break;
			case R.id.img_women:
				Intent w = new Intent(getApplicationContext(), StickerList.class);
				w.putExtra("c", "two");
				w.putExtra("c1", "sticker/women/hairstyle/");
				w.putExtra("c2", "sticker/women/flower_crown/");
				w.putExtra("c3", "sticker/women/gold_crown/");
				w.putExtra("c4", "sticker/women/chain/");
				w.putExtra("c5", "sticker/women/neckless/");
				w.putExtra("c6", "sticker/women/bindi/");
				w.putExtra("c7", "sticker/women/eyebrow/");
				w.putExtra("c8", "sticker/women/eyelashes/");
				w.putExtra("c9", "sticker/women/earing/");
				w.putExtra("c10", "sticker/women/piercing/");
				w.putExtra("c11", "sticker/women/lips/");
				w.putExtra("c12", "sticker/women/caps/");
				w.putExtra("c13", "sticker/women/goggles/");
				w.putExtra("c14", "sticker/women/short_dress/");
				w.putExtra("c15", "sticker/women/long_dress/");
				w.putExtra("c16", "sticker/women/shari/");
				w.putExtra("c17", "sticker/women/sweatshirt/");
				w.putExtra("c18", "sticker/women/tshirt/");
				w.putExtra("c19", "NO/NO/NO");
				w.putExtra("c20", "NO/NO/NO");

				startActivity(w);
				break;
			case R.id.img_kids:
				Intent k = new Intent(getApplicationContext(), StickerList.class);
				k.putExtra("sticker_type", "kid");
				startActivity(k);
				break;
			case R.id.img_other:
				Intent o = new Intent(getApplicationContext(), StickerList.class);
				o.putExtra("c", "three");
				o.putExtra("c1", "sticker/other/birthday/");
				o.putExtra("c2", "sticker/other/love/");
				o.putExtra("c3", "sticker/other/monstar/");
				o.putExtra("c4", "sticker/other/text/");
				o.putExtra("c5", "sticker/other/dogy_face/");
				o.putExtra("c6", "sticker/other/emoji/");
				o.putExtra("c7", "sticker/other/flower/");
				o.putExtra("c8", "sticker/other/creackers/");
				o.putExtra("c9", "sticker/other/animal/");
				o.putExtra("c10", "sticker/other/girl/");
				o.putExtra("c11", "NO/NO/NO");
				o.putExtra("c12", "NO/NO/NO");
				o.putExtra("c13", "NO/NO/NO");
				o.putExtra("c14", "NO/NO/NO");
				o.putExtra("c15", "NO/NO/NO");
				o.putExtra("c16", "NO/NO/NO");
				o.putExtra("c17", "NO/NO/NO");
				o.putExtra("c18", "NO/NO/NO");
				o.putExtra("c19", "NO/NO/NO");
				o.putExtra("c20", "NO/NO/NO");

				startActivity(o);
				break;
			default:
				break;
		}
	}

	/**
	 * Renders the layout it is given to a bitmap and saves it in doInBackground, then launches
	 * CropActivity with the saved path on the UI thread. The two constructor flags are kept in
	 * fields.
	 */
	private class SaveFilesTask extends AsyncTask<RelativeLayout, String, String> {
		final boolean useOriginal;
		final boolean useBackground;

		public SaveFilesTask(boolean overrideMain, boolean useBackground) {
			this.useOriginal = overrideMain;
			this.useBackground = useBackground;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			toggleProgressView(true);
		}

		@Override
		protected String doInBackground(RelativeLayout... layouts) {
			return saveLayoutAsImage(layouts);
		}

		/**
		 * Returns null when the view yields no bitmap or saving throws; the exception is logged.
		 */
		protected String saveLayoutAsImage(RelativeLayout... layouts) {
			String path = null;
			try {
				Bitmap bitmap = AppUtils.getBitmapFromView(layouts[0]);
				if (bitmap != null) {
					path = AppUtils.saveBitmap(getActivityContext(), bitmap, tempName, quality, format);
				}
			} catch (Exception e) {
				Logger.logException(getActivityContext(), "SaveFilesTask", e);
			}
			return path;
		}

		/**
		 * A null or empty path hides the progress view and stops without a message; the
		 * failed_to_save toast appears only when starting CropActivity throws.
		 */
		protected void onSaveFinished(String savedPath) {
			super.onPostExecute(savedPath);
			try {
				toggleProgressView(false);
				if (savedPath == null || savedPath.length() == 0) {
					return;
				}
				Intent intent = new Intent(getApplicationContext(), CropActivity.class);
				intent.putExtra("image_uri", savedPath);
				startActivity(intent);

			} catch (Exception e) {
				Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
				Logger.logException(e);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			onSaveFinished(result);
		}
	}
}
