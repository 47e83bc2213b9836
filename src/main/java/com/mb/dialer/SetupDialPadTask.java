/*
 * Renders dial-pad key images in a chosen colour and puts them on an ImageButton, caching each
 * rendered bitmap through BitmapCache under an MD5 of its inputs. getfromCacheorRun is the entry
 * point: in the button-process mode it tints the resource at once with a multiply filter;
 * otherwise it checks the cache and, on a miss, starts a task. That task renders the key in
 * doInBackground off the UI thread and sets it on the button in onPostExecute. Rendering either
 * recolours the key artwork alone (adjustaltdialpad) or also overlays the letter rows for the
 * digit (adjustdialpad with textAsBitmap and the two row lookups). The cache key is built the same
 * way in getfromCache, getfromCacheorRun and doInBackground, and must stay so for lookups to find
 * stored images.
 */
package com.mb.dialer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageButton;

import com.mb.swipedial.donate.R;
import com.mb.utils.BitmapCache;
import com.mb.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Only the result type is used: the task takes no parameters and publishes no progress, reading
 * every input from fields set in the constructor.
 */
public class SetupDialPadTask extends AsyncTask<Object, Uri, Drawable> {

	private Context mContext;
	/**
	 * Resources from this context supply the key artwork decoded by the render methods, while
	 * mContext supplies preferences, strings and the resources for the returned drawables.
	 */
	private Context themeContext; 
	private int mDrawable_dial_num_resourceID;
	private int mColorFrom;	
	private int mColorTo;	
	private int mNumberOnKeyPad;
	private ImageButton mBtn; 
	/**
	 * Chooses in doInBackground between the plain recolour and the recolour with letter rows.
	 */
	private boolean mAltprocess = false;
	private boolean mDialpadbuttonsprocess = false;
	/**
	 * Read once in the constructor, on the calling thread, so the key doInBackground stores under
	 * uses the text colour current when the task was created.
	 */
	private int mColorOfText;
	
	
	public SetupDialPadTask(Context mContext, Context themeContext,
			int mDrawable_dial_num_resourceID, int mColorFrom, int mColorTo,
			int mNumberOnKeyPad, ImageButton mBtn, boolean altprocess, boolean Dialpadbuttonsprocess) {
		super();
		this.mContext = mContext;
		this.themeContext = themeContext;
		this.mDrawable_dial_num_resourceID = mDrawable_dial_num_resourceID;
		this.mColorFrom = mColorFrom;
		this.mColorTo = mColorTo;
		this.mNumberOnKeyPad = mNumberOnKeyPad;
		this.mBtn = mBtn;
		this.mAltprocess= altprocess;
		mDialpadbuttonsprocess = Dialpadbuttonsprocess; 
		mColorOfText = Utils.prefGetInt("pref_dialer_dial_text_color",0xFFCCCCCC, this.mContext);
	}


	/**
	 * Returns the cached rendered key, or null on a miss; it never renders. The text colour is
	 * read from preferences here, so a changed preference gives a different key.
	 */
	public static Drawable getfromCache(Context mContext, Context themeContext,  
			int mDrawable_dial_num_resourceID, int mColorFrom, int mColorTo, int mNumberOnKeyPad){
		Drawable result = null; 
		int mColorOfText = Utils.prefGetInt("pref_dialer_dial_text_color",0xFFCCCCCC, mContext);
		// Pieces are joined with few separators: resource 5, colorFrom -1, key 2, colorTo
		// -16777216 and the default text colour 0xFFCCCCCC (-3355444) give
		// 5_-12_-16777216-3355444_dialpad before hashing.
		String HashofFileName = Utils.String2md5(mDrawable_dial_num_resourceID+"_"+mColorFrom+ mNumberOnKeyPad+"_"+mColorTo+mColorOfText+"_dialpad");
   		 
		Bitmap cachedBitmap = BitmapCache.cacheget(mContext, mDrawable_dial_num_resourceID,HashofFileName, 9999, 9999);  
		
		if(cachedBitmap!=null){
			result = new BitmapDrawable(mContext.getResources(), cachedBitmap); 
		}
			
		return result; 
	}
	
	/**
	 * Returns the drawable when it can be produced at once, with the button already updated, and
	 * null when rendering was handed to a background task that sets the button later. It touches
	 * the view and calls execute, so it belongs on the UI thread.
	 */
	public static Drawable getfromCacheorRun(Context mContext, Context themeContext,  
			int mDrawable_dial_num_resourceID, int mColorFrom, int mColorTo, int mNumberOnKeyPad, ImageButton btn, boolean altprocess, boolean mDialpadbuttonsprocess){
		
		Drawable result = null; 
		
		// This mode skips both the cache and the letter overlay.
		if(mDialpadbuttonsprocess==true){
			result = adjust(mContext, mDrawable_dial_num_resourceID, mColorTo);
			btn.setImageDrawable(result);
		}else{
			int mColorOfText = Utils.prefGetInt("pref_dialer_dial_text_color",0xFFCCCCCC, mContext);
			String HashofFileName = Utils.String2md5(mDrawable_dial_num_resourceID+"_"+mColorFrom+ mNumberOnKeyPad+"_"+mColorTo+mColorOfText+"_dialpad");
	   		 
			Bitmap cachedBitmap = BitmapCache.cacheget(mContext, mDrawable_dial_num_resourceID,HashofFileName, 9999, 9999);  
			
			if(cachedBitmap!=null){
				result = new BitmapDrawable(mContext.getResources(), cachedBitmap); 
				btn.setImageDrawable(result);
			}else{
				// The task repeats the cache lookup in doInBackground before rendering.
				new SetupDialPadTask(mContext, themeContext, mDrawable_dial_num_resourceID, mColorFrom, mColorTo, mNumberOnKeyPad, btn, altprocess, mDialpadbuttonsprocess).execute(); 
			}
		}
		return result; 
		
	}
	
	
	   /**
	    * Runs off the UI thread. Checks the cache once more, then renders with the chosen method
	    * and stores the bitmap under the same key getfromCache builds, so the next
	    * getfromCacheorRun for these inputs is served at once. The cast to BitmapDrawable holds
	    * because both render methods return one.
	    */
	   protected Drawable doInBackground(Object... parameters) {
		   
		   Drawable b = getfromCache(mContext, themeContext, mDrawable_dial_num_resourceID, mColorFrom, mColorTo, mNumberOnKeyPad); 
		   
		   if(b==null){ 
			   if(mAltprocess){
				   b =  adjustaltdialpad(mContext, themeContext, mDrawable_dial_num_resourceID, mColorFrom, mColorTo, mNumberOnKeyPad);
				   // The key includes the text colour even though this rendering draws no text, so
				   // it matches the lookup key.
				   String HashofFileName = Utils.String2md5(mDrawable_dial_num_resourceID+"_"+mColorFrom+ mNumberOnKeyPad+"_"+mColorTo+mColorOfText+"_dialpad");
					//cache it
				   BitmapCache.cacheBitmap(mContext, ((BitmapDrawable) b).getBitmap(),  mDrawable_dial_num_resourceID, HashofFileName); 
			   }
			   else{
				   b =  adjustdialpad(mContext, themeContext, mDrawable_dial_num_resourceID, mColorFrom, mColorTo,mColorOfText, mNumberOnKeyPad);
				   String HashofFileName = Utils.String2md5(mDrawable_dial_num_resourceID+"_"+mColorFrom+ mNumberOnKeyPad+"_"+mColorTo+mColorOfText+"_dialpad");
					//cache it
				   BitmapCache.cacheBitmap(mContext, ((BitmapDrawable) b).getBitmap(),  mDrawable_dial_num_resourceID, HashofFileName); 
			   }
				
		   }
		   
			
			   
		   return b; 
	   }
	 
	    /**
	     * Called on the UI thread with the cached or freshly rendered drawable.
	     */
	    protected void onPostExecute(Drawable c) {
	    	
	    	mBtn.setImageDrawable(c);
	    	
	    }
	    
	    /**
	     * Unlike the render methods this loads through mContext rather than the theme context.
	     * MULTIPLY scales each channel by colorto, so white areas take colorto and black stays
	     * black.
	     */
	    private static  Drawable adjust(Context mContext, int resourceID, int colorto) {
			  
			  Drawable drawable = mContext.getResources().getDrawable(resourceID); 
			  drawable.setColorFilter(colorto,PorterDuff.Mode.MULTIPLY);
			  
			
			  return drawable; 
		}
	    
	    /**
	     * Returns a new transparent bitmap of src's size and config holding only the letters, or
	     * src itself for keys whose row-one lookup returns the empty literal. Row one sits on
	     * baseline y_pos_of_text and row two one textSize higher; with adjustdialpad's values that
	     * is 95 and 70.
	     */
	    public static Bitmap textAsBitmap(Context mContext, Bitmap src, float textSize, int textColor, int keypad_num, int x_pos_of_text, int y_pos_of_text) { 
	    	String line1 = getCharsForDialerRow1(mContext, keypad_num);
	    	String line2 = getCharsForDialerRow2(mContext, keypad_num);
	    	
	    	if(line1!=""){
			    Paint paint = new Paint(); 
			    	 Typeface mTypeface = Typeface.DEFAULT;
			    	 Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
			    	 paint.setTypeface(boldTypeface);
			    paint.setTextSize(textSize); 
			    paint.setColor(textColor); 
			   
			    // Only the size and config of src are used; its pixels are not copied.
			    Bitmap image = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
			    Canvas canvas = new Canvas(image); 
			    
			    canvas.drawText(line1, x_pos_of_text, y_pos_of_text, paint);  
			    canvas.drawText(line2, x_pos_of_text, y_pos_of_text - textSize, paint);  
			    return image;
	    	}
			 else 
				 return src;
	    }
		  
		/**
		 * Renders a key with letter rows: the whole artwork is recoloured to colorto, then a 104
		 * by 75 area at (96, 36) is replaced with a layer drawn in color_text. The artwork must be
		 * at least 200 by 111 pixels, or cropping that area throws. For keys without letters the
		 * layer is the key's own pixels, so that part of the artwork comes out in the text colour.
		 */
		public static  Drawable adjustdialpad(Context mContext,  Context themeContext, int resourceID, int colorfrom, int colorto, int color_text, int keypad_num) {
			  
			  //android use 20 element color matrix
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  // Keeps the image at its stored pixel size so the fixed offsets below land on the
			  // same pixels at any screen density.
			  options.inScaled = false; //disable resizing 
			  Bitmap src = BitmapFactory.decodeResource(themeContext.getResources(), resourceID, options); //change drawable using theme from context
			  
			  //area of the key image holding the letters
			  int x = 96; 
			  int y = 36;  
			  int width = 104;
			  int height = 75;
			  int fontsize = 25;
			  // These put row one's baseline at 95 and row two's at 70, inside the area spanning y
			  // 36 to 111, four pixels in from its left edge.
			  int x_pos_of_text = 100;  
			  int y_pos_of_text = 95;
			  
			  //draw the letters on a blank bitmap of the same size as src
			  Bitmap textasBitmap =  textAsBitmap(mContext, src, fontsize, color_text, keypad_num, x_pos_of_text, y_pos_of_text); 
			  
			   
			 // For letter keys this crops the transparent text layer; for the others it crops the
			 // artwork itself.
			 Bitmap croppedBitmap_src = Bitmap.createBitmap(textasBitmap, x, y, width, height);  
			  
			  int bytes = croppedBitmap_src.getWidth()*croppedBitmap_src.getHeight()*4; //calculate how many bytes our image consists of
			  
			  ByteBuffer buffer = ByteBuffer.allocate(bytes); //Create a new buffer
			  croppedBitmap_src.copyPixelsToBuffer(buffer); //Move the byte data to the buffer
			  
			  byte[] array = buffer.array(); //Get the underlying array containing the data.
			  
			  ByteArrayOutputStream bos = new ByteArrayOutputStream();
			  // Round-tripping through PNG yields a newly decoded bitmap; PNG is lossless, so the
			  // quality argument has no effect.
			  croppedBitmap_src.compress( Bitmap.CompressFormat.PNG, 0, bos); 
			  Bitmap croppedBitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size(), options);
			  
			  // Sized for the whole artwork, which leaves room for the width*height pixels read
			  // into it below.
			  int croppedpixels[] = new int[(src.getHeight()*src.getWidth())];
			   Paint p = new Paint(colorto);
			   ColorFilter filter;
			   // Integer division pulls out each channel: for 0xFF336699, 0x330000/65535 is 51,
			   // 0x6600/255 is 102 and blue is 153.
			   int red = (colorto & 0x00FF0000 ) / 65535 ;
			   int green = (colorto & 0x0000FF00 ) / (255) ;
			   int blue = colorto & 0x000000FF ;
			   
			   // Each colour channel becomes the constant in the last column and alpha is copied
			   // from the source, so every pixel turns to colorto at its own transparency.
			   float[] cm = new float[] { 
			     0, 0, 0, 0, red, 
			     0, 0, 0, 0, green, 
			     0, 0, 0, 0,  blue,
			     0, 0, 0, 1, 0 
			   };

			   filter = new ColorMatrixColorFilter(cm);
			   
			   p.setColorFilter(filter);
			   
			   
			   // Same construction as above, for the letter colour.
			   Paint p_text = new Paint(color_text);
			   ColorFilter filter_text;
			   int red_text = (color_text & 0x00FF0000 ) / 65535 ;
			   int green_text = (color_text & 0x0000FF00 ) / (255) ;
			   int blue_text = color_text & 0x000000FF ;
			   
			   float[] cm_text = new float[] { 
			     0, 0, 0, 0, red_text, 
			     0, 0, 0, 0, green_text, 
			     0, 0, 0, 0,  blue_text,
			     0, 0, 0, 1, 0 
			   };

			   filter_text = new ColorMatrixColorFilter(cm_text);
			   
			   p_text.setColorFilter(filter_text);
			   
			   Bitmap map = Bitmap.createBitmap(
					   src.getWidth(), src.getHeight(), src.getConfig()
					);

			   int allpixels[] = new int[(src.getHeight()*src.getWidth())];
			   src.getPixels(allpixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
			   
			   croppedBitmap.getPixels(croppedpixels, 0, width, 0, 0, width, height); 
			   
			   // map starts as a copy of the artwork, then the area is overwritten with the
			   // cropped layer; for letter keys this clears the artwork behind the letters there,
			   // since the layer is transparent except for the glyphs.
			   map.setPixels(allpixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
			   
			   map.setPixels(croppedpixels, 0, width, x, y, width, height);
			  
			   Canvas canvas = new Canvas(map); 
			   // Drawing map onto itself through p recolours it in place.
			   canvas.drawBitmap(map, 0, 0, p);	//make everything passed to this color

			   //make sure we set these again correctly
			   map.setPixels(croppedpixels, 0, width, x, y, width, height);
			   // The setPixels just before undoes the tint inside the area, then the layer is
			   // drawn there again through the text filter, leaving that area in color_text.
			   canvas.drawBitmap(croppedBitmap, x, y, p_text); 
			   
		  return new BitmapDrawable(mContext.getResources(), map); 
		}
		
		/**
		 * Returns the first letter row for keys 2 to 9, or the empty literal for 0, 1, any other
		 * value, or when the string lookup throws.
		 */
		public static String getCharsForDialerRow1(Context mContext, int value) {
			String tstring = "";
		    
		    switch (value) {
		        case 2:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_2_display_row1);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 3:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_3_display_row1);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 4:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_4_display_row1);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 5:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_5_display_row1);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 6:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_6_display_row1);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 7:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_7_display_row1);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 8:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_8_display_row1);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 9:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_9_display_row1);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 0:
		        	try{
			        	return ""; 
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 1:
		        	try{
		        		return ""; 
			        }catch(Exception e){
			        	return "";
			        }
			    }
		    return ""; 
		}
		
		/**
		 * Same mapping as row one but with the row-two strings; textAsBitmap draws this row above
		 * row one.
		 */
		public static String getCharsForDialerRow2(Context mContext, int value) {
			String tstring = "";
		    
		    switch (value) {
		        case 2:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_2_display_row2);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 3:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_3_display_row2);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 4:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_4_display_row2);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 5:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_5_display_row2);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 6:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_6_display_row2);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 7:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_7_display_row2);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 8:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_8_display_row2);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 9:
		        	try{
				           tstring =  mContext.getResources().getString(R.string.T9_9_display_row2);
				           return tstring;
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 0:
		        	try{
			        	return ""; 
			        }catch(Exception e){
			        	return ""; 
			        }
			        
		        case 1:
		        	try{
		        		return ""; 
			        }catch(Exception e){
			        	return "";
			        }
			    }
		    return ""; 
		}
		  
		  /**
		   * Same recolour as adjustdialpad with no letter overlay, so the whole artwork takes
		   * colorto at its own alpha.
		   */
		  public static  Drawable adjustaltdialpad(Context mContext, Context themeContext, int resourceID, int colorfrom, int colorto, int keypad_num) {
				  
				  //android use 20 element color matrix
				  BitmapFactory.Options options = new BitmapFactory.Options();
				  // Keeps the artwork at its stored pixel size, as in adjustdialpad.
				  options.inScaled = false; //disable resizing 
				  Bitmap src = BitmapFactory.decodeResource(themeContext.getResources(), resourceID, options); //change drawable using theme from context
				  
				 
				
				   Paint p = new Paint(colorto);
				   ColorFilter filter;
				   int red = (colorto & 0x00FF0000 ) / 65535 ;
				   int green = (colorto & 0x0000FF00 ) / (255) ;
				   int blue = colorto & 0x000000FF ;
				   
				   float[] cm = new float[] { 
				     0, 0, 0, 0, red, 
				     0, 0, 0, 0, green, 
				     0, 0, 0, 0,  blue,
				     0, 0, 0, 1, 0 
				   };

				   filter = new ColorMatrixColorFilter(cm);
				   
				   p.setColorFilter(filter);
				   
				   Bitmap map = Bitmap.createBitmap(
						   src.getWidth(), src.getHeight(), src.getConfig()
						);
				   

				   int allpixels[] = new int[(src.getHeight()*src.getWidth())];
				   src.getPixels(allpixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
				   
				   map.setPixels(allpixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
				   
				   Canvas canvas = new Canvas(map); 
				   // Drawn onto itself through the tint paint, recolouring the copy in place.
				   canvas.drawBitmap(map, 0, 0, p);	//make everything passed to this color
				   
				   return new BitmapDrawable(mContext.getResources(), map);
			}
	
}
