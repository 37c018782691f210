/*
 * Lets the user pick a region of a picture file and then overwrites the file with that region.
 * onCreate decodes the file named by the intent and passes the bitmap and the aspect extras to
 * CropView. CropView fits the picture into its area and keeps the frame in view coordinates; it
 * maps the frame back to picture pixels only when OK calls getCroppedBitmap. A failed decode or a
 * failed save ends the activity with RESULT_CANCELED, so a caller sees RESULT_OK only after the
 * file has been written.
 */
package com.talvevo.cropimagelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

/**
 * Crops the picture at the "image-path" extra to the aspect ratio of the "aspectX" and "aspectY"
 * extras. The user moves the frame by dragging inside it and sizes it by dragging its lower right
 * corner. OK writes the cropped picture back to the same path and returns that path as
 * "image-path"; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {

	private String imagePath;
	private CropView cropView;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("image-path");
		// Missing or non-positive aspect extras make CropView leave the frame free-form.
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
		// A missing path or an undecodable file ends the activity here, before any view is built.
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		cropView = new CropView(this, bitmap, aspectX, aspectY);
		// A weight of 1 with zero height lets the crop view take all the height the button row
		// leaves.
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(this);
		okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(this);
		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(this);
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons have this listener, so anything that is not OK is Cancel.
		if (v != okButton) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		try {
			Bitmap cropped = cropView.getCroppedBitmap();
			FileOutputStream out = new FileOutputStream(imagePath);
			// The format follows the file extension: a .png file stays PNG, and every other file
			// is written as JPEG at quality 90.
			cropped.compress(imagePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Intent result = new Intent();
			result.putExtra("image-path", imagePath);
			setResult(RESULT_OK, result);
		} catch (Exception ex) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Shows the picture fitted to the view with the crop frame over it. */
	static class CropView extends View {
		private final Bitmap bitmap;
		private final float aspect;
		private final RectF imageRect = new RectF();
		private final RectF frame = new RectF();
		private final Paint framePaint = new Paint();
		private final Paint shadePaint = new Paint();
		private float lastX;
		private float lastY;
		private boolean resizing;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			this.bitmap = bitmap;
			// aspect is width over height, with 0 meaning free; for example, 4 and 3 give about
			// 1.333.
			this.aspect = (aspectX > 0 && aspectY > 0) ? (float) aspectX / aspectY : 0f;
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3f);
			shadePaint.setColor(0x99000000);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fits the whole picture into the view and centres it, then starts the frame at 80% of
			// that area, narrowed to the aspect. For a 2000x1000 picture in a 1000x800 view, scale
			// is 0.5 and imageRect is (0,150,1000,650), so fw is 800 and fh is 400. With aspect 1
			// the wider side shrinks to 400, which gives the frame (300,200,700,600).
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale;
			float ih = bitmap.getHeight() * scale;
			imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			float fw = iw * 0.8f;
			float fh = ih * 0.8f;
			if (aspect > 0) {
				if (fw / fh > aspect) {
					fw = fh * aspect;
				} else {
					fh = fw / aspect;
				}
			}
			frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2, imageRect.centerX() + fw / 2,
					imageRect.centerY() + fh / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, imageRect, null);
			// Four bands shade the picture outside the frame: full-width strips above and below
			// it, and side strips only as tall as the frame, so no area is shaded twice.
			canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
			canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
			canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
			canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A press within 48dp of the lower right corner on both axes starts a resize; any
				// other press drags the frame.
				float corner = 48 * getResources().getDisplayMetrics().density;
				resizing = Math.abs(x - frame.right) < corner && Math.abs(y - frame.bottom) < corner;
				break;
			case MotionEvent.ACTION_MOVE:
				if (resizing) {
					// Resize takes the finger's distance from the frame's top left corner as the
					// new size, so the corner follows the finger.
					resize(x - frame.left, y - frame.top);
				} else {
					move(x - lastX, y - lastY);
				}
				invalidate();
				break;
			}
			// lastX and lastY are updated on every event, including the down, so the first move's
			// delta is measured from the press point.
			lastX = x;
			lastY = y;
			return true;
		}

		private void move(float dx, float dy) {
			// Each delta is clamped between the gaps to the image edges, so a drag stops the frame
			// flush with the picture instead of pushing it out.
			dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
			dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
			frame.offset(dx, dy);
		}

		private void resize(float width, float height) {
			float min = 32 * getResources().getDisplayMetrics().density;
			// Width stays between 32dp and the room left to the picture's right edge. With an
			// aspect, the height follows the width; if that height overruns the bottom, the height
			// is cut and the width is recomputed from it to keep the ratio.
			width = Math.max(min, Math.min(imageRect.right - frame.left, width));
			if (aspect > 0) {
				height = width / aspect;
			}
			if (frame.top + height > imageRect.bottom) {
				height = imageRect.bottom - frame.top;
				if (aspect > 0) {
					width = height * aspect;
				}
			}
			frame.right = frame.left + width;
			frame.bottom = frame.top + Math.max(min, height);
		}

		/** The part of the full-size picture under the frame. */
		Bitmap getCroppedBitmap() {
			// One factor converts the frame from view coordinates to picture pixels, because
			// fitting scaled both axes alike. In the example above the scale is 2, so the frame
			// (300,200,700,600) becomes (600,100,1400,900); intersect trims any rounding that
			// reaches past the picture's bounds.
			float scale = bitmap.getWidth() / imageRect.width();
			Rect src = new Rect((int) ((frame.left - imageRect.left) * scale), (int) ((frame.top - imageRect.top) * scale),
					(int) ((frame.right - imageRect.left) * scale), (int) ((frame.bottom - imageRect.top) * scale));
			src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height());
		}
	}
}
