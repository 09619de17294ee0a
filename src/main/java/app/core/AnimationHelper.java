/*
 * Static helpers that animate Views and start activities with transition overrides. Fades and
 * scales run on each view's ViewPropertyAnimator, which keeps its last listener between
 * animations. Methods that show a view therefore pass setListener(null), so an earlier hide
 * listener cannot fire when they finish. Hiding helpers change visibility only in onAnimationEnd,
 * while showing helpers make the view VISIBLE before animating.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.config.ThemeAttrs;

public class AnimationHelper {

    public static void playAnimation(View view) {
        final Animation shake = AnimationUtils.loadAnimation(view.getContext(), ThemeAttrs.shake);
        view.startAnimation(shake);
    }

    public static void crossFade(final View viewOut, final View viewIn, final int duration){
        // Alpha is set to 0 before VISIBLE so the incoming view never flashes at full opacity;
        // this also resets a view that an earlier cross-fade left at alpha 0.
        viewIn.setAlpha(0f);
        viewIn.setVisibility(View.VISIBLE);

        viewIn.animate().alpha(1f).setDuration(duration).setListener(null);

        viewOut.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE frees the layout space, but alpha stays 0, so only a call that resets alpha
                // (such as crossFade with roles swapped) shows it again.
                viewOut.setVisibility(View.GONE);
            }
        });
    }

    public static void crossFadeInvisible(final View viewOut, final View viewIn, final int duration){
        viewIn.setAlpha(0f);
        viewIn.setVisibility(View.VISIBLE);

        viewIn.animate().alpha(1f).setDuration(duration).setListener(null);

        viewOut.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewOut.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void scaleOutDefault(View view){
        scaleOut(view, 1000);
    }

    public static void scaleOut(View view, final int duration){
        view.animate()
                .scaleY(0)
                .scaleX(0)
                .setDuration(duration);
    }

    public static void setInvisible(View view){
        view.setVisibility(View.INVISIBLE);
    }

    public static void scaleOutAndHide(final View view){
        // clearAnimation() stops a view Animation such as the shake from playAnimation; only the Y
        // axis shrinks here and no duration is set.
        view.clearAnimation();
        view.animate()
                .scaleY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                });
    }

    public static void scaleInDefault(View view){
        scaleIn(view, 1000);
    }

    public static void scaleIn(View view, final int duration){
        // Visibility comes first so a view hidden by scaleOutAndHide is drawn while it grows; the
        // null listener keeps that GONE listener from running again.
        view.setVisibility(View.VISIBLE);
        view.animate()
                .scaleY(1)
                .scaleX(1)
                .setDuration(duration)
                .setListener(null);
    }

    public static  void setVisible(View view){
        view.setVisibility(View.VISIBLE);
    }

    public static void expandVertically(final View component){
        component.clearAnimation();
        component.setScaleY(0);
        component.setVisibility(View.VISIBLE);
        component.animate().scaleY(1).setListener(null);
    }

    public static void startActivityWithTransition(final Activity source, final Intent animationSettings){
        AnimationHelper.startActivityWithCustomTransition(source, animationSettings, ThemeAttrs.enterTransition, ThemeAttrs.exitTransition);
    }

    public static void startActivityWithCustomTransition(final Activity source, final Intent animationSettings, final int animIn, final int animOut)
    {
        source.startActivity(animationSettings);
        // overridePendingTransition() applies to the transition just requested, so it must follow
        // startActivity(); the ids give the entering and exiting animations.
        source.overridePendingTransition(animIn, animOut);
    }
}
