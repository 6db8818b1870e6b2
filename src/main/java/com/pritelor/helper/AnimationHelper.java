/*
 * Runs 500 ms translate animations that slide a view away by its own width or height and mark it
 * GONE, or slide it in from one height away and mark it VISIBLE. Each method builds a
 * TranslateAnimation from the view's current size. A view not yet laid out has size 0, so it moves
 * nowhere and only its visibility changes.
 */
package com.pritelor.helper;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

	/**
	 * Shared duration in milliseconds for every animation below.
	 */
	private static final long animationDuration = 500;

	public static void slideToRight(View view) {

		// Offsets are in pixels relative to the current position: a view 300 px wide travels from
		// x 0 to x 300.
		TranslateAnimation animate = new TranslateAnimation(0,
				view.getWidth(),
				0,
				0);
		animate.setDuration(animationDuration);
		// Fill-after keeps the end offset applied once the animation finishes, instead of snapping
		// back.
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	public static void slideToLeft(View view) {
		TranslateAnimation animate = new TranslateAnimation(
				0,
				-view.getWidth(),
				0,
				0);
		animate.setDuration(animationDuration);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	public static void hideToBottom(View view) {
		TranslateAnimation animate = new TranslateAnimation(
				0,
				0,
				0,
				view.getHeight());
		animate.setDuration(animationDuration);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	public static void hideToTop(View view) {
		TranslateAnimation animate = new TranslateAnimation(
				0,
				0,
				0,
				-view.getHeight());
		animate.setDuration(animationDuration);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	/**
	 * Slides in from one height below its position; showFromTop slides in from one height above.
	 */
	public static void showFromBottom(View view) {
		TranslateAnimation animate = new TranslateAnimation(
				0,
				0,
				view.getHeight(),
				0);
		animate.setDuration(animationDuration);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
	}

	public static void showFromTop(View view) {
		TranslateAnimation animate = new TranslateAnimation(
				0,
				0,
				-view.getHeight(),
				0);
		animate.setDuration(animationDuration);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
	}
	
}
