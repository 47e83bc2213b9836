/*
 * Fills the theme grid: each cell shows a theme's name, a preview image and a badge that is
 * visible when the theme cannot be applied. Previews come from two sources: ids containing the
 * theme package prefix are installed packages, read by briefly pointing
 * ThemeResources.ThemePackage at that package, while other ids name a drawable of this app.
 * getView also installs the grid's click listener, which opens a popup offering either to apply
 * the theme or to upgrade, depending on ThemeResources.canApply.
 */
package com.mb.theme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mb.swipedial.donate.R;
import com.mb.utils.Contact_ViewHolder;
import com.mb.utils.Utils;
import com.u1aryz.android.lib.newpopupmenu.MenuItem;
import com.u1aryz.android.lib.newpopupmenu.PopupMenu;

import java.util.Date;
import java.util.List;

public class ThemeListAdapter extends ArrayAdapter
{

	private final Activity iContext;
	private final List stocks;
	private final GridView gv;
	
    Date then;
    Date now;
	boolean debug = true;
	String processName  = "com.mb.swipedialer.theme.";

	public ThemeListAdapter(Activity Context,GridView List, List objects ) {
		super(Context, R.layout.gridview_detail_tab_theme_list, objects);
		this.iContext = Context;
		this.stocks = objects;
		this.gv = List;
		
	}

	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	}
	
	/**
	 * A recycled cell brings its holder in its tag; a new cell is inflated and its three views are
	 * stored in a fresh holder set as its tag.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Contact_ViewHolder sv = new Contact_ViewHolder();
		if (vi == null) {
			LayoutInflater inflater = (iContext)
				.getLayoutInflater();
			vi = inflater.inflate(
				R.layout.gridview_detail_tab_theme_list, null);
			sv.theme_photo = (ImageView) vi.findViewById(R.id.theme_photo);
			sv.theme_name = (TextView) vi.findViewById(R.id.theme_name);
			sv.theme_pro_only = (ImageView) vi.findViewById(R.id.theme_pro);
			vi.setTag(sv);
		}
		else {
			sv = (Contact_ViewHolder)vi.getTag();
	      }

		final ThemeStock currentStock = (ThemeStock) stocks.get(position);

		
        final String theme_id = currentStock.getThemeID();
        final String theme_name = currentStock.getThemeName();
        
        
        sv.theme_name.setText(theme_name);
        
   
		// The static ThemePackage is swapped only for the GetDrawable call and restored right
		// after, so other ThemeResources lookups keep using the active theme.
		if (theme_id.contains(processName)) {
			String CurrentThemePackageName = ThemeResources.ThemePackage;

			ThemeResources.ThemePackage = theme_id;

			sv.theme_photo.setImageDrawable(ThemeResources.GetDrawable(iContext, ThemeResources.theme_screenshot));
			ThemeResources.ThemePackage = CurrentThemePackageName;
		}
		else
		{
			// Ids such as "R.drawable.theme_red" or "theme_red" both resolve to the drawable named
			// theme_red; getIdentifier returns 0 for a name it cannot find.
			String drawabletofind = theme_id.replace("R.drawable.", "");
			int imageResource = iContext.getResources().getIdentifier("drawable/" + drawabletofind, "drawable", iContext.getPackageName());
			sv.theme_photo.setImageResource(imageResource);
		}
		if (ThemeResources.canApply(iContext, theme_id))
		{
			sv.theme_pro_only.setVisibility(View.INVISIBLE);
		}
		else
		{
			sv.theme_pro_only.setVisibility(View.VISIBLE);
		}
		
		// Every getView call replaces this listener; the one set last handles all clicks, and it
		// looks up the stock by the clicked position rather than by the captured one.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view,
		            int position, long id) {

				Utils.vibrate(view.getContext());
		    	
		    	final ThemeStock currentStock = (ThemeStock) stocks.get(position);
		        final String theme_id = currentStock.getThemeID();

		        PopupMenu popupMenu = new PopupMenu(view.getContext());

		        popupMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {

		            @Override
		            public void onItemSelected(MenuItem item) {
		        		Utils.vibrate(iContext);
		            	switch (item.getItemId()) {
		                // Menu.NONE (0) is the apply item and Menu.FIRST (1) the donate item,
		                // matching the ids passed to add below; the picker is finished before
		                // ApplyTheme runs.
		                case Menu.NONE:
		                    iContext.finish();
		                	ThemeResources.ApplyTheme(iContext,theme_id);                
		                    break;
		            	case Menu.FIRST:
		            		Utils.upgradeIntent(iContext);
		            		break;

		                default:
		                    		
		                    break;
		                }
		            }
		        });
		        
				if (ThemeResources.canApply(iContext, theme_id))
				{
					popupMenu.add(Menu.NONE, R.string.apply_theme);
				}
				else
				{
					popupMenu.add(Menu.FIRST, R.string.donate);
				}
				
		        popupMenu.show();
								
		        
		    }
		});
		
		return vi; 
	}
	
}
