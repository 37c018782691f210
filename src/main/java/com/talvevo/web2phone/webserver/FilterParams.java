/*
 * Holds the task filter for one web request, either loaded from a saved filter or built from query
 * parameters, together with the filter XML string that results. loadFromRequest fills the fields
 * from one Uri, and joinCategories then turns the included categories into one string.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.FilterStorage;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;
import com.talvevo.vcorganizer.TaskDatabase;

import java.util.ArrayList;

public class FilterParams {

	public int selectedFilter = -1;

	public long taskListId = 0;
	public long folderId = 0;

	public ArrayList<String> categories = null;
	public ArrayList<String> categoriesNotIn = null;

	public String categoryOper = "";
	public String categoryNotInOper = "";

	public String filterXml = "";

	public FilterParams() {
	}

	/**
	 * Joins the included categories with commas, so [Work, Home] gives "Work,Home"; a null list or
	 * any exception gives an empty string.
	 */
	public String joinCategories() {
		try {
			if (this.categories != null) {
				String cate = "";
				for (int i = 0; i < categories.size(); i++) {
					if (cate.length() == 0)
						cate = categories.get(i);
					else
						cate = cate + "," + categories.get(i);
				}

				return cate;
			}
		} catch (Exception ex) {
		}

		return "";
	}

	public void loadFromRequest(Uri url, TaskDatabase taskDatabase,
			String taskListName) {
		String act = WebUtils.getParameter(url, "act", "");

		this.selectedFilter = WebUtils.getIntParameter(url, "selected_filter",
				-1);

		this.folderId = WebUtils.getLongParameter(url, "folderid", 0);
		this.taskListId = WebUtils.getLongParameter(url, "tasklistid", 0);

		// A submitted form drops any saved-filter selection, and because act is not "filter", the
		// else branch below rebuilds the filter from the form fields.
		if (act.compareTo("filter_submit") == 0) {
			this.selectedFilter = -1;
		}

		if (act.compareTo("filter") == 0) {
			// A non-negative index loads the saved entry at that index and reads its categories,
			// operators, folder id and list id from its tags, replacing the ids taken from the
			// URL; an id tag that does not parse becomes 0.
			if (this.selectedFilter >= 0) {
				filterXml = FilterStorage.getFilterName(taskDatabase.filters,
						this.selectedFilter);

				Logger.log("filterXML:" + filterXml);

				categories = new ArrayList<String>();
				categoriesNotIn = new ArrayList<String>();
				taskDatabase.parseCategoryNames(AppUtils.extractVcTagValue(filterXml,
						"cate_names"), categories);
				taskDatabase.parseCategoryNames(AppUtils.extractVcTagValue(
						filterXml, "cate_not_in_names"), categoriesNotIn);

				categoryOper = AppUtils.extractVcTagValue(filterXml,
						"cate_oper");
				categoryNotInOper = AppUtils.extractVcTagValue(
						filterXml, "cate_not_in_oper");

				folderId = AppUtils.parseLongOrDefault(AppUtils
						.extractVcTagValue(filterXml, "groupid"), 0);
				taskListId = AppUtils.parseLongOrDefault(AppUtils
						.extractVcTagValue(filterXml, "list_row_id"), 0);
			} else {
				// An index below zero means no saved filter, so every field is reset to an empty
				// filter.
				filterXml = "";
				categories = new ArrayList<String>();
				categoriesNotIn = new ArrayList<String>();
				categoryOper = "";
				categoryNotInOper = "";
				folderId = 0;
				taskListId = 0;
			}
		} else {
			this.categories = WebUtils.getParameterArray(url, "category");
			this.categoriesNotIn = WebUtils
					.getParameterArray(url, "categorynotin");
			this.categoryOper = WebUtils.getParameter(url, "categoryInOr",
					"OR");
			this.categoryNotInOper = WebUtils.getParameter(url,
					"categoryNotInOr", "AND");

			// The folder id comes from the request, while the task list id is written into the XML
			// only afterwards, by updateListId, when isSyncGoogleTask is true.
			this.filterXml = taskDatabase.buildFilterXml(taskListName, folderId,
					categories, categoriesNotIn, categoryOper,
					categoryNotInOper);
			if (NetworkUtils.isSyncGoogleTask(taskDatabase))
				filterXml = FilterStorage.updateListId(filterXml,
						taskListId);
		}
	}
}
