/*
 * Stand-in for the text-art screen of the maker's text-art library (com.km.textartlib), which
 * can't be had. The user types a text; Done renders it onto a transparent bitmap, writes it as a
 * PNG file and returns RESULT_OK with "textimgurl" = that plain file path. Empty text: a message,
 * nothing returned. Views are built in code.
 */
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextArtLibActivity extends Activity {

    private static final String RESULT_PATH = "textimgurl";

    private EditText editText;
    private boolean watermark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(TextArtExtras.FULL_SCREEN, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        watermark = intent.getBooleanExtra(TextArtExtras.SHOW_WATERMARK, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int background = intent.getIntExtra(TextArtExtras.MAIN_BACKGROUND, 0);
        if (background != 0) {
            root.setBackgroundResource(background);
        }

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int barBackground = intent.getIntExtra(TextArtExtras.SUBTAB_BACKGROUND, 0);
        if (barBackground != 0) {
            bar.setBackgroundResource(barBackground);
        }
        ImageButton back = new ImageButton(this);
        back.setImageResource(intent.getIntExtra(TextArtExtras.BACK_ICON,
                android.R.drawable.ic_menu_close_clear_cancel));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        View space = new View(this);
        ImageButton done = new ImageButton(this);
        done.setImageResource(intent.getIntExtra(TextArtExtras.DONE_ICON,
                android.R.drawable.ic_menu_save));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        bar.addView(back);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(done);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new EditText(this);
        editText.setHint("Type your text");
        editText.setTextColor(Color.WHITE);
        editText.setHintTextColor(Color.LTGRAY);
        root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void onDone() {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "Please type some text", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File file = writePng(render(text));
            Intent data = new Intent();
            data.putExtra(RESULT_PATH, file.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        } catch (IOException e) {
            Toast.makeText(this, "Unable to save the text", Toast.LENGTH_SHORT).show();
        }
    }

    /** Draws the text, line by line, on a transparent bitmap just big enough for it. */
    private Bitmap render(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(64 * getResources().getDisplayMetrics().density / 2f);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        String[] lines = text.split("\n");
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        int padding = 8;
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        int bitmapHeight = (int) Math.ceil(lineHeight * lines.length) + 2 * padding;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * padding, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], padding, padding - fm.ascent + i * lineHeight, paint);
        }
        if (watermark) {
            Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
            mark.setColor(Color.argb(128, 128, 128, 128));
            mark.setTextSize(Math.max(8, bitmapHeight / 8f));
            Rect b = new Rect();
            mark.getTextBounds("TextArt", 0, 7, b);
            canvas.drawText("TextArt", bitmap.getWidth() - b.width() - 2, bitmapHeight - 2, mark);
        }
        return bitmap;
    }

    private File writePng(Bitmap bitmap) throws IOException {
        File dir = new File(getFilesDir(), "textart");
        dir.mkdirs();
        File file = new File(dir, "text_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
