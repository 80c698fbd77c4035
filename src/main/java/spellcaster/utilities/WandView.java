/*
 * Draws a wand bitmap chosen by index and moves it to the coordinates passed to updatePosition.
 * Until the first update it sits centred in the view, using the size that onMeasure records.
 */
package spellcaster.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import magic.wand.R;

/** Wand dello User che segue l'apice della sua bacchetta magica. */
public class WandView extends View {
	
	int w, h;
	Bitmap mBmp;
	/**
	 * Both coordinates at -1 means no position yet, and onDraw then centres the bitmap.
	 */
	float px = -1, py = -1;
	int bw, bh;

	Paint mPaint;

	public WandView(Context context, int wand) {
		super(context);
		// Only 0 to 3 pick a bitmap, and the size read below needs one of them.
		switch(wand){
			case 0:
				mBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.harry_wand);
				break;
			case 1:
				mBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.hermione_wand);
				break;
			case 2:
				mBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ron_wand);
				break;
			case 3:
				mBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.voldemort_wand);
				break;
		}

		bw = mBmp.getWidth();
		bh = mBmp.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(px==-1 && py==-1)
		{
			// Uses integer halves: with w 480, h 800 and a 40 by 200 bitmap, the wand is drawn at
			// 220, 300.
			px = w/2-bw/2;
			py = h/2-bh/2;
		}	
		
		canvas.drawBitmap(mBmp, px, py, null);
	}

	/** Metodo utilizzato per aggiornare la posizione di questa View 
	 * nel caso in questione rappresentante la Wand.
	 */
	public void updatePosition(float dx, float dy) {
		
		// Centres the bitmap horizontally on dx and puts its top edge at dy.
		px = dx-bw/2;
		py = dy;
		
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Takes the offered sizes whatever the spec mode, so the view fills its space and w and h
		// can be used for centring.
		w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
        
        setMeasuredDimension(w, h);
	}
	
}
