/*
 * Lists video calling apps, each row showing a logo, a slogan and one button whose label and
 * action depend on whether that app is installed. checkPackageExistence scans the installed
 * applications and sets two flags. The adapter reads those flags when it builds rows, and the
 * click listener reads them again at click time to choose between launching the app and opening
 * its market page. onCreate and onResume both rescan and set a fresh adapter, so the labels follow
 * installs or removals made while the activity was paused.
 */
package com.pelvatix.android.videocallingportal;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class VideoCallingPortal extends ListActivity {

    ExpandableListAdapter mAdapter;
    /**
     * Set by checkPackageExistence and read both by getView for the label and by
     * ButtonClickListener for the action, so both act on the same scan.
     */
    private boolean oovooExists = false;
    private boolean tangoExists = false;
    

    public void onCreate(Bundle savedInstanceState) {
    	        
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        setContentView(R.layout.lists_messages);
        // Any failure in the scan or adapter setup only shows a long toast, and the list is then
        // left without an adapter.
        try{
	        checkPackageExistence();
	        setListAdapter(new VCApplicationAdapter());
        }catch (Exception e) {
		CharSequence text = "There is a problem with the application, please try again later.";
		int duration = Toast.LENGTH_LONG;
	
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
    }
    
    public void onResume(){
    	super.onResume();
    	// Setting the layout and adapter again on every resume means that returning from the
    	// market after an install shows Open instead of Download.
    	setContentView(R.layout.lists_messages);
    	try{
	        checkPackageExistence();
	        setListAdapter(new VCApplicationAdapter());
    	} catch (Exception e) {/*do nothing*/}
    }
    protected void onSaveInstanceState(Bundle outState) {
    }

    
    public class VCApplicationAdapter extends BaseAdapter {
	    
	    /**
	     * Each row is {display name, slogan, package name}, and getView reads these by index 0, 1
	     * and 2, so the order within a row must be kept.
	     */
	    private Object[][] vcApps = {
	            {"ooVoo", "Free HD video chat, with up to 12 friends", "com.oovoo"},
	            {"Tango", "Make free Video Calls, and send free Video Messages!", "com.sgiggle.production"}  
	        
	    };

	    /**
	     * The number of items in the list is the number of video calling apps
	     * in our array.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() {
	        return vcApps.length;
	    }

	    /**
	     * Returns the row of the array holding name, slogan and package name
	     * of the app at the given position.
	     *
	     * @see android.widget.ListAdapter#getItem(int)
	     */
	    public Object[] getItem(int position) {
	        return vcApps[position];
	    }

	    /**
	     * Every item uses the same id.
	     *
	     * @see android.widget.ListAdapter#getItemId(int)
	     * 
	     */
	    public long getItemId(int position) {
	        return 0;
	    }
	
	    /**
	     * Make a view to hold each row.
	     *
	     * @see android.widget.ListAdapter#getView(int, android.view.View,
	     *      android.view.ViewGroup)
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row;
	
	        // A recycled convertView is reused as it is, and every text, image and listener below
	        // is set again so nothing from its former position remains.
	        if (null == convertView) {
		        LayoutInflater vi = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        row = vi.inflate(R.layout.listitem_three_line_button, null);
		    } else {
		        row = convertView;

		    }
	       
	
	        Object[] s = getItem(position);
	        //Application
	        TextView applicationNameView = (TextView) row.findViewById(R.id.list_item_text);
	        String vcAppName = s[0].toString();
	        applicationNameView.setText(vcAppName);
	        
	        //Logo
	        int vcLogoId = getResources().getIdentifier(vcAppName.toLowerCase(), "drawable", "com.pelvatix.android.videocallingportal");
	        Drawable vcLogo = getResources().getDrawable(vcLogoId);
	        ImageView imageView = (ImageView) row.findViewById(R.id.View01);
	        imageView.setImageDrawable(vcLogo);
	              
	        //Slogan
	        TextView sloganView = (TextView)row.findViewById(R.id.list_item_subtext);
	        sloganView.setText(s[1].toString());
	        
	        //Button
	        Button button1 = (Button)row.findViewById(R.id.button1);
	        String currentPackageName  = s[2].toString();
	    
	        row.setTag(currentPackageName);
	        // Only the two packages that have a flag can show Open, and any other package name
	        // always shows Download.
	        if((currentPackageName.equals("com.oovoo") && oovooExists)){
	        	button1.setText("Open");
	        }else if ((currentPackageName.equals("com.sgiggle.production") && tangoExists)){
	        	button1.setText("Open");
	        }else{
	        	button1.setText("Download");	
	        }
	        // A new listener is attached on every bind, and it checks the flags when clicked
	        // rather than when the row was built.
	        button1.setOnClickListener(new ButtonClickListener(currentPackageName));	     
	            
	        
	        return row;
	    }
    }
    
    //check if package exist
    public void checkPackageExistence(){
    	List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getPackageManager();
        packages = pm.getInstalledApplications(0);
        // Both flags are reset before the loop so that an app removed since the last scan reads as
        // absent.
        oovooExists = false;
        tangoExists = false;
        for (ApplicationInfo packageInfo : packages) {
            
            if(packageInfo.packageName.equals("com.oovoo")){
            	oovooExists = true;
            }
            if(packageInfo.packageName.equals("com.sgiggle.production")){
            	tangoExists = true;
            }
        }
    	
    }
    
    //Button listener
    public class ButtonClickListener implements View.OnClickListener {
    	private final String appPackageName;
    	
    	public ButtonClickListener(final String packName){
    		this.appPackageName = packName;
    	}	   
    	
    	public void onClick (View button) {
    		try {
    			//if app already exist click will trigger the app
    			if(((appPackageName.equals("com.oovoo") && oovooExists)) ||
    					(appPackageName.equals("com.sgiggle.production")) && tangoExists) {
    				// getLaunchIntentForPackage returns null for a package with no launch
    				// activity; the exception from startActivity is then caught below and shown
    				// in a toast.
    				PackageManager manager = getPackageManager();
    			    Intent LaunchIntent = manager.getLaunchIntentForPackage(appPackageName);
    			    startActivity(LaunchIntent);
    				
    			}else{
    				//if app not exist click will open the app's market page
    				Intent intent = new Intent(Intent.ACTION_VIEW);
    				intent.setData(Uri.parse("market://details?id=" + appPackageName));
    				// FLAG_ACTIVITY_NEW_TASK opens the store in its own task instead of on this
    				// activity's stack.
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(intent);
    			}
	        } catch (Exception e)
	        {
	            e.printStackTrace();
	            Toast.makeText(VideoCallingPortal.this, "There is a problem with the application, please try again later.", Toast.LENGTH_LONG).show();
	        }
        }
     }
}
