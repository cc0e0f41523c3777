/*
 * Plain holder for six lists of item and resource-type names, grouped as filtered, blocked and
 * filtered-for-processing; it has no matching logic or codec of its own. The lists are stored and
 * returned by reference, so callers share them, while clone gives an independent set of lists.
 */
package org.ralnevio.plugin.protocol;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class ChuteFilter
{
	/**
	 * Package-private, so code in the same package can read and replace these without the
	 * accessors; each one stays null until it is set.
	 */
	ArrayList<String> filteredItems;
	ArrayList<String> filteredResourceTypes;
	ArrayList<String> blockedItems;
	ArrayList<String> blockedResourceTypes;
	ArrayList<String> filteredProcessingItems;
	ArrayList<String> filteredProcessingResourceTypes;
	
	/**
	 * Leaves all six lists null, and toString prints them as null.
	 */
	public ChuteFilter()
	{
	}
	
	/**
	 * Keeps the given lists themselves, not copies, so later changes made by the caller show up in
	 * this filter.
	 */
	public ChuteFilter(ArrayList<String> filteredItems, ArrayList<String> filteredResourceTypes, ArrayList<String> blockedItems, ArrayList<String> blockedResourceTypes, ArrayList<String> filteredProcessingItems, ArrayList<String> filteredProcessingResourceTypes)
	{
		this.filteredItems = filteredItems;
		this.filteredResourceTypes = filteredResourceTypes;
		this.blockedItems = blockedItems;
		this.blockedResourceTypes = blockedResourceTypes;
		this.filteredProcessingItems = filteredProcessingItems;
		this.filteredProcessingResourceTypes = filteredProcessingResourceTypes;
	}
	
	/**
	 * Returns the live list, so adding to it changes the filter.
	 */
	public ArrayList<String> getFilteredItems()
	{
		return this.filteredItems;
	}
	
	public void setFilteredItems(ArrayList<String> filteredItems)
	{
		this.filteredItems = filteredItems;
	}
	
	public ArrayList<String> getFilteredResourceTypes()
	{
		return this.filteredResourceTypes;
	}
	
	public void setFilteredResourceTypes(ArrayList<String> filteredResourceTypes)
	{
		this.filteredResourceTypes = filteredResourceTypes;
	}
	
	public ArrayList<String> getBlockedItems()
	{
		return this.blockedItems;
	}
	
	public void setBlockedItems(ArrayList<String> blockedItems)
	{
		this.blockedItems = blockedItems;
	}
	
	public ArrayList<String> getBlockedResourceTypes()
	{
		return this.blockedResourceTypes;
	}
	
	public void setBlockedResourceTypes(ArrayList<String> blockedResourceTypes)
	{
		this.blockedResourceTypes = blockedResourceTypes;
	}
	
	public ArrayList<String> getFilteredProcessingItems()
	{
		return this.filteredProcessingItems;
	}
	
	public void setFilteredProcessingItems(ArrayList<String> filteredProcessingItems)
	{
		this.filteredProcessingItems = filteredProcessingItems;
	}
	
	public ArrayList<String> getFilteredProcessingResourceTypes()
	{
		return this.filteredProcessingResourceTypes;
	}
	
	public void setFilteredProcessingResourceTypes(ArrayList<String> filteredProcessingResourceTypes)
	{
		this.filteredProcessingResourceTypes = filteredProcessingResourceTypes;
	}
	
	/**
	 * Every list must be non-null here, because the ArrayList copy constructor throws
	 * NullPointerException on null; a filter from the no-arg constructor with unset lists cannot
	 * be cloned. The new lists hold the same strings, which are immutable, so the copy is fully
	 * independent.
	 */
	@Override
	@Nullable
	public ChuteFilter clone()
	{
		ChuteFilter clone = new ChuteFilter();
		clone.filteredItems = new ArrayList<>(this.filteredItems);
		clone.filteredResourceTypes = new ArrayList<>(this.filteredResourceTypes);
		clone.blockedItems = new ArrayList<>(this.blockedItems);
		clone.blockedResourceTypes = new ArrayList<>(this.blockedResourceTypes);
		clone.filteredProcessingItems = new ArrayList<>(this.filteredProcessingItems);
		clone.filteredProcessingResourceTypes = new ArrayList<>(this.filteredProcessingResourceTypes);
		return clone;
	}
	
	@Override
	public String toString()
	{
		return "ChuteFilter{" + "filteredItems=" + this.filteredItems + ", filteredResourceTypes=" + this.filteredResourceTypes + ", blockedItems=" + this.blockedItems + ", blockedResourceTypes=" + this.blockedResourceTypes + ", filteredProcessingItems=" + this.filteredProcessingItems + ", filteredProcessingResourceTypes=" + this.filteredProcessingResourceTypes + "}";
	}
}
