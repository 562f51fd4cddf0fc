package uk.co.fenrera.skimeister;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

// LabelledIcon, an alternative to drawable containing text
public class LabelledIcon {

	// The text
	String label;
	
	// The drawable
	Drawable icon;
	
	// The text color
    private int color = Color.GRAY;

    // Constructor
	public LabelledIcon(Drawable icon, String label)
	{
		// Holds a drawable and a label. The colour is fixed at grey and has no setter.
		this.icon = icon;
    	this.label = label;
	}
	
	public Drawable getIcon()
	{
	    return icon;
	}
		
	public String getLabel() {
		return label;
	}
}
