package com.obrono.Entity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * This class is responsible to provide a way of changing text color of a
 * ClickableSpan
 */
public abstract class CustomClickableSpan extends ClickableSpan
{

	/**
	 * This -1 sentinel keeps the default link colour. Since -1 equals opaque white (0xFFFFFFFF),
	 * white cannot be set explicitly.
	 */
	private final static int DEFAULT_COLOR = -1;
	private int color;

	public CustomClickableSpan()
	{
		this(DEFAULT_COLOR);
	}

	public CustomClickableSpan(int color)
	{
		super();
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		super.updateDrawState(ds);
		if (color == DEFAULT_COLOR)
			return;
		ds.setColor(color);
	}

}
