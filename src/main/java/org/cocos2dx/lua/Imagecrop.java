/*
 * Runs a crop screen that ends through its buttons. Rotate calls conver on the view and cancel
 * returns RESULT_CANCELED. Confirm saves before finishing, so the result set in save is the one
 * delivered.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.duoku.platform.single.R;
import com.example.cuter.CuterBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen: shows the picked image (the intent's data Uri) in a CuterBitmap. Confirm saves the
 * crop as PNG in the app's files folder under the "photoname" extra and returns its "path".
 */
public class Imagecrop extends Activity {
	private CuterBitmap cuter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagecrop);
		cuter = (CuterBitmap) findViewById(R.id.cuter);
		// The launching intent must carry a data Uri; getData gives null without one and this line
		// then throws.
		cuter.setSource(getIntent().getData().toString());

		findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cuter.conver();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// save sets the result itself: OK with the path, or CANCELED when there is no
				// bitmap or the write fails. finish must therefore come after it.
				save();
				finish();
			}
		});
	}

	private void save() {
		Bitmap bitmap = cuter.getBitmap();
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			return;
		}
		// The name comes from the photoname extra, so a file of that name left by an earlier crop
		// is overwritten.
		File file = new File(getFilesDir(), getIntent().getStringExtra("photoname"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
	}
}
