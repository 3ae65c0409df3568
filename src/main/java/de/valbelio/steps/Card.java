package de.valbelio.steps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableRow;

/**
 * A custom "ImageView" element for the memory game. The Card can be flipped, if
 * the user triggers it. Also it stores more meta information to identify the
 * card easily.
 */
public class Card extends ImageView {
	private int id;
	/**
	 * Shared by all cards and never reset, so ids keep rising across games; the first card gets 1.
	 */
	private static int SERIAL = 0;
	private int value;
	private Context context;
	private Drawable image;
	private Drawable defaultImage;
	private int state;
	private boolean animating;

	/**
	 * 
	 * @param context
	 *            The context of the view from where the card is called.
	 * @param frontImage
	 *            The image that is hidden behind the backside of the card.
	 */
	public Card(Context context, int frontImage) {
		super(context);
		this.context = context;
		// This id is returned by the getId below, which overrides View's getId.
		this.id = ++SERIAL;
		this.defaultImage = context.getResources().getDrawable(
				R.drawable.ic_hidden);
		image = context.getResources().getDrawable(frontImage);
		this.value = frontImage;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Square cell a quarter of the screen width wide, e.g. 480 px gives 120 x 120, with weight
		// 1.
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
				display.getWidth() / 4, display.getWidth() / 4, 1f);
		setLayoutParams(layoutParams);
		// State 0 starts a flip; the back image is set only when that animation ends.
		setState(0);

	}

	/**
	 * Start the animation for a card flip.
	 */
	public void flip() {
		animating = true;
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.shrink_to_middle);
		this.startAnimation(anim);
	}

	@Override
	protected void onAnimationEnd() {
		// The drawable changes only after the shrink animation, so the face swaps mid-flip. State
		// 0 shows the back; states 1 and 2 show the front.
		switch (state) {
		case 0:
			this.setImageDrawable(defaultImage);
			break;
		case 1:
		case 2:
			this.setImageDrawable(image);
			break;
		}
		super.onAnimationEnd();
		// Cleared after the image is set, so setState(2) cannot overwrite it during an animation.
		animating = false;
	}

	/* Getters and Setters */
	public int getId(){
		return id;
	}
	public int getValue(){
		return value;
	}
	public int getState() {
		return state;
	}

	/**
	 * States 0, 1 and any other value animate a flip. State 2 shows the front at once, or leaves
	 * it to the running animation.
	 */
	public void setState(int state) {
		this.state = state;
		switch (state) {
		default:
			flip();
			break;
		case 1:
			flip();
			break;
		case 2:
			if (!animating) {
				this.setImageDrawable(image);
			}
			break;
		}
	}
}
