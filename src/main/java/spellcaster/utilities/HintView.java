package spellcaster.utilities;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureStroke;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import spellcaster.database.DBData;

/** Questa classe fornisce degli indicatori di Hint 
 *  allo User in maniera da fornire delle
 *  informazioni sullo stato di disegno dell'incantesimo.
 */
public class HintView extends View 
{
	public HintView(Context context)
	{
		super(context);
	}
	
	/** Costruttore parametrico. */
	public HintView(Context context, String name)
	{
		super(context);
		ges = DBData.getGesture(name);
		newGesture = false;
	}

	private Gesture ges;
	
	private boolean newGesture = true;
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		// Without a gesture given to the constructor, the first draw picks a random one.
		if (newGesture) 
		{
			ges = DBData.getRandomGesture();
			newGesture = false;
		}

		if (ges != null) 
		{
			// estraggo la lista di strokes dalla gesture
			ArrayList<GestureStroke> strokes = ges.getStrokes();
			
			Paint paint = new Paint();	
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			
			int rotation = d.getOrientation();
	        
	        float w = canvas.getWidth();
			float h = canvas.getHeight();

			for(GestureStroke s : strokes)
			{
				float[] scaled =s.points.clone();
				for(int i=0; i<s.points.length; i++)
				{
					// Even indices are x, odd are y, scaled from a 320x480 reference; x = 160 on a
					// 640-wide canvas with rotation 0 gives 320 + 19.2 = 339.2.
					if(i %2 == 0)
						if(rotation == 0)
							scaled[i] = (s.points[i]*w/320) + (3*w/100);
						else
							scaled[i] = (s.points[i]*(h*h/w)/320) + (30*w/100);
					else
						scaled[i] = (s.points[i]*h/480) + (10*h/100);
				}
				
				paint.setStrokeWidth(10);
				paint.setColor(Color.parseColor("#33AA33"));
				// Green marks the start of the stroke.
				canvas.drawCircle(scaled[0], scaled[1], 5, paint);
				
				paint.setStrokeWidth(5);
				paint.setColor(Color.BLUE);
				// Every 12 floats is 6 points, so one blue dot marks every sixth point.
				for(int i=12; i<s.points.length; i+=12 )
					canvas.drawCircle(scaled[i], scaled[i+1], 3, paint);

				
				paint.setStrokeWidth(10);
				paint.setColor(Color.RED);
				// Red marks the last point of the stroke.
				canvas.drawCircle(scaled[scaled.length-2], scaled[scaled.length-1], 5, paint);				
			}			
		}			
	}

	/** Fornisce un hint su un ben preciso
	 *  incantesimo.
	 *  @param randomIsTrue : valore boolean.
	 */
	public void drawHint(boolean randomIsTrue) 
	{
		// True picks a new random gesture on the next draw; false redraws the current one.
		newGesture = randomIsTrue;
		invalidate();
	}
	
}
