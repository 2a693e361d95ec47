/*
 * Shows one of two splash images, stretched over the whole screen, in a full-screen dialog without
 * a title bar; the caller picks landscape or portrait.
 */
package com.miyu.game.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.app.yjy.game.R;

// 闪屏：全屏显示横屏或竖屏的闪屏图
public class SplashDialog extends Dialog {
	public SplashDialog(Context context, boolean landscape) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(landscape ? R.drawable.miyu_splash_landscape : R.drawable.miyu_splash_portrait);
		setContentView(image);
		// Neither the back key nor a touch outside closes it, so the caller must dismiss it.
		setCancelable(false);
	}
}
