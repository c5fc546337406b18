/*
 * Presents a SearchResponse through the GetCategoryListInformation interface. Each getter reads
 * one of the response's three Vectors (broad, regular or sub categories) and copies it into a new
 * String array sized to it, so callers get a fresh array on every call.
 */
package nav.sdk;

import com.alvatec.search.coupons.category.GetCategoryListInformation;

import java.util.Vector;

public final class CategoryListAdapter implements GetCategoryListInformation {

	private SearchResponse source;
	
	
	/**
	 * Rejects a null response here so the getters can use it without checks.
	 */
	public CategoryListAdapter(SearchResponse source) throws IllegalArgumentException {
		if ( source == null ) {
			throw new IllegalArgumentException("Passed reference cannot be null");
		}
		this.source = source;
	}
	
	
	public final String[] getBroadCategoryList() {
		Vector v = source.getBroadCategories();
		String[] retval = new String[v.size()];
		v.copyInto(retval);
		return retval;
	}
	
	
	public final String[] getCategoryList() {
		Vector v = source.getCategories();
		String[] retval = new String[v.size()];
		v.copyInto(retval);
		return retval;
	}
	
	
	public final String[] getSubCategoryList() {
		Vector v = source.getSubCategories();
		String[] retval = new String[v.size()];
		v.copyInto(retval);
		return retval;
	}
}
