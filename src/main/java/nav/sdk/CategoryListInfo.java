/*
 * Exposes the broad, regular and sub category lists of a CategorySource as String arrays. Each
 * getter asks the source for its current Vector on every call and copies it into a new array of
 * matching size, so nothing is cached between calls.
 */
package nav.sdk;

import com.alvatec.map.search.coupons.category.GetCategoryListInformation;

import java.util.Vector;

public final class CategoryListInfo implements GetCategoryListInformation {
    private CategorySource source = null;
    /**
     * Create a CategoryListInfo object
     */
    public CategoryListInfo(CategorySource source)throws IllegalArgumentException {
        // Rejecting null here lets the three getters dereference the source without their own
        // checks.
        if (source == null)
        {
            throw new IllegalArgumentException("Passed reference cannot be null");
        }
        this.source = source;
    }

    /**
     * Return a structure containing broad category list.
     */
    public final String[] getBroadCategoryList() {
        Vector v = source.getBroadCategories();
        // Sizing the array to the Vector first lets copyInto fill it exactly; an element that is
        // not a String would make copyInto throw ArrayStoreException.
        String[] broadCategoryList = new String[v.size()];
        v.copyInto(broadCategoryList);
        return broadCategoryList;
    }

    /**
     * Return a structure containing category list
     */
    public final String[] getCategoryList() {
        Vector v = source.getCategories();
        String[] categoryList = new String[v.size()];
        v.copyInto(categoryList);
        return categoryList;
    }

    /**
     * Return a structure containing sub category list.
     */
    public final String[] getSubCategoryList() {
        Vector v = source.getSubCategories();
        String[] subCategoryList = new String[v.size()];
        v.copyInto(subCategoryList);
        return subCategoryList;
    }

}
