/*
 * Finds a descendant view by tag inside a container, and scrolls a RecyclerView so a given view
 * sits a fixed distance below its top. The dp offset and the search tag are fixed at construction.
 * findWrongView and clearTags flatten the view tree with getAllChildren and compare each view's
 * tag with the search tag. scrollToView sums top positions up the parent chain to get the target's
 * vertical position.
 */
package br.com.pelveren.influxdigitalbooks.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SeektoPositonInScroll {

	Context ctx;
	float offset;
	String searchTag;
	
	public SeektoPositonInScroll(Context ctxAux,float offsetAux, String searchTagAux){
	    this.ctx = ctxAux;
	    this.offset = offsetAux;
	    this.searchTag= searchTagAux;
	    
	}
	
	 public  void scrollToView(final RecyclerView scrollViewParent, final View view) {
		  // Get deepChild Offset
		  Point childOffset = new Point();
		  // Example: a view at top 40 inside a row at top 300 gives y 340; an offset of 16 dp at
		  // density 2 is 32 px, so the list scrolls by 308.
		  getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
		  float newOffset = DimensionUtils.convertDpToPixel(this.offset, ctx);
		  // Scroll area
		  scrollViewParent.scrollBy(0, childOffset.y -  Math.round(newOffset));
	  }
	 
	 // Used recursively to get the position of a deep child using the offset relative to the parent
	  private  void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
	  // The child must be a descendant of mainParent, because the recursion stops only when it
	  // reaches that group.
	  ViewGroup parentGroup = (ViewGroup) parent;
	  accumulatedOffset.x += child.getLeft();
	  accumulatedOffset.y += child.getTop();
	    
	  if (parentGroup.equals(mainParent)) {
	     return;
	  }
	  getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
	  }
	  

	 public View findWrongView(View scrollview)
	 {
		   ArrayList<View> wrong = getAllChildren(scrollview);
		   for (View vr : wrong) {
			 try {
						
				   // The first match in depth-first order is returned; null means no view in the
				   // tree carries the search tag.
				   if(vr.getTag().equals(searchTag)){
				    	return vr; 
				    }
		      
			    } catch (Exception e) {
		            // views without a tag are skipped
		        }
		    
		}
	   return null;
		 
	 }
	
	 private  ArrayList<View> getAllChildren(View v) {

		    // A non-group view yields a list holding just itself; for a group, each child group is
		    // listed before its own descendants, and the group passed in is left out.
		    if (!(v instanceof ViewGroup)) {
		        ArrayList<View> viewArrayList = new ArrayList<View>();
		        viewArrayList.add(v);
		        return viewArrayList;
		    }

		    ArrayList<View> result = new ArrayList<View>();

		    ViewGroup vg = (ViewGroup) v;
		    for (int i = 0; i < vg.getChildCount(); i++) {

		        View child = vg.getChildAt(i);

		        ArrayList<View> viewArrayList = new ArrayList<View>();
		        if (child instanceof ViewGroup) viewArrayList.add(child);
		        viewArrayList.addAll(getAllChildren(child));

		        result.addAll(viewArrayList);
		    }
		    return result;
		}
	 
	 public void clearTags(View scrollview)
	 {
		   ArrayList<View> wrong = getAllChildren(scrollview);
		   for (View vr : wrong) {
			 try {
						
				   if(vr.getTag().equals(searchTag)){
				    	// Resetting the tag to an empty string means findWrongView no longer
				    	// returns this view.
				    	vr.setTag("");
				    	 
				    }
		      
			    } catch (Exception e) {
		            // views without a tag are skipped
		        }
		    
		}
		 
	 }
	 

}
