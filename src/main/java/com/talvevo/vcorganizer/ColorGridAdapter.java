/*
 * Supplies a fixed grid of 25 named color cells and tracks one highlighted selection. Cells are
 * created lazily and cached in an array, so getView and the selection methods act on the same view
 * objects. Highlighting sets a cell's background to selectedColor, and clearing sets it
 * transparent. selectedIndex maps back to a name through getColorName.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class ColorGridAdapter extends BaseAdapter  {
	
	private Context context;
	private Integer selectedColor = Color.argb(255, 255, 174, 54);
	/**
	 * Set from the display metrics in the constructor and used to scale cell sizes.
	 */
	float density = 1;


	
	private int selectedIndex= -1;
    
	
	/**
	 * Indexed like colorNames; a slot stays null until its cell is first created.
	 */
	private GridCellColor[] cells = new GridCellColor[25];
	
	private String[] colorNames = { "olcategorycolorred", //0
			"olcategorycolororange", //1
			"olcategorycolorpeach", //2
			"olcategorycoloryellow", //3
			"olcategorycolorgreen", //4
			"olcategorycolorteal", //5
			"olcategorycolorolive", //6
			"olcategorycolorblue", //7
			"olcategorycolorpurple", //8
			"olcategorycolormaroon", //9
			"olcategorycolorsteel", //10
			"olcategorycolordarksteel", //11
			"olcategorycolorgray", //12
			"olcategorycolordarkgray", //13
			"olcategorycolorblack", //14
			"olcategorycolordarkred", //15
			"olcategorycolordarkorange", //16
			"olcategorycolordarkpeach", //17
			"olcategorycolordarkyellow", //18
			"olcategorycolordarkgreen", //19
			"olcategorycolordarkteal", //20
			"olcategorycolordarkolive", //21
			"olcategorycolordarkblue", //22
			"olcategorycolordarkpurple", //23
			"olcategorycolordarkmaroon", //24
	};
	

	

	
	/**
	 * The outer size is 55 scaled by density and the inner cell is 90% of it; at density 2 that is
	 * 110 and 99 pixels. Padding is 10 raw pixels.
	 */
	private GridCellColor createCell(Integer i){

		
		int widthHeight = (int)(55 * density);
		int cellWidthHeight = (int)(widthHeight * .9);
		GridCellColor cell = new GridCellColor(context, 
				colorNames[i], 
				cellWidthHeight, 
				cellWidthHeight);
		
        cell.setLayoutParams(new AbsListView.LayoutParams(widthHeight, widthHeight));
        cell.setPadding(10, 10, 10, 10);
        
		
		
		return cell;
		
	}

	public ColorGridAdapter(Context _context) {
		
		context = _context;
		DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
		density = metrics.density;  
		
	}

	@Override
	public int getCount() {
		
		return 25;
		
	}
	
	public String getColorName(int i){
		
		if (i<25 && i>=0)
			return colorNames[i];
		else
			return "";
		
	}

	@Override
	public Object getItem(int position) {
		
		return getColorName(position);
		
	}

	@Override
	public long getItemId(int position) {

		return 0;
		
	}
	
	public void applyDefaultSelection(){
		
		for(Integer i=0;i<25;i=i+1){
			
			if (cells[i]==null)
				cells[i] = this.createCell(i);
			
			// Index 3 is the default selection, and every other cell is cleared.
			if (i==3){
				selectedIndex = i;
				cells[3].setBackgroundColor(selectedColor);	
			}
			else
				cells[i].setBackgroundColor(Color.TRANSPARENT);
			
		}
		
	}
	
	/**
	 * Other cells keep their background, so a previous highlight remains until deselectCell clears
	 * it.
	 */
	public void selectCell(Integer index){
		
		if (cells[index]==null)
			cells[index] = this.createCell(index);
		cells[index].setBackgroundColor(selectedColor);
		selectedIndex = index;
	}
	
	/**
	 * The match ignores case; with no match, every cell is cleared but selectedIndex keeps its
	 * previous value.
	 */
	public void selectByName(String colorName){
		
		String cName = "";
		
		for(Integer i=0;i<25;i=i+1){
			
			if (cells[i]==null)
				cells[i] = this.createCell(i);
			
			cName = this.getColorName(i);
			
			if (cName.compareToIgnoreCase(colorName)==0){
				selectedIndex = i;
				cells[i].setBackgroundColor(selectedColor);
			}
			else
				cells[i].setBackgroundColor(Color.TRANSPARENT);

		}
		
	}

	/**
	 * Returns an empty string while nothing is selected, since -1 is out of range.
	 */
	public String getSelectedColorName() {
		
		return getColorName(selectedIndex);
		
	}
	
	public void deselectCell(Integer index){
		
		if (cells[index]!=null){
			cells[index].setBackgroundColor(Color.TRANSPARENT);
		}
		
	}

	/**
	 * convertView is ignored; each position always returns its own cached cell.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (cells[position]==null)
			cells[position] = this.createCell(position);
		
		
		return cells[position];
		
	} 	

    

}
