/*
 * Answers per-page questions about sharing, scrapbooking, visibility, paid access and animation
 * from a document data source's page properties. Most methods take any DocumentDataSource but only
 * look at pages when it is a DocumentExtendedDataSource; otherwise they return a fixed default. A
 * property is read with propertiesForPageNumber under a schema URI. Its first string is usually
 * parsed by PPStringUtils.dictionaryFromPugpigPropertyString, and the method checks only whether
 * certain keys are present. The two static fields cache the last subscription-attribute scan and
 * are shared by every caller.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.datasource.HTMLManifestDataSource;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.auth.PPPurchasesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PPDataSourceUtils {
	/**
	 * The data source last scanned by dataSourceHasSubsAttributes, compared by reference. A
	 * different instance triggers a rescan, but changes to the same instance's pages are not
	 * picked up. It starts as null, so a first call with null returns the initial false without
	 * scanning.
	 */
	private static DocumentDataSource hasSubsAttrCachedDataSource = null;
	private static boolean hasSubsAttrCachedResult = false;
	
	/**
	 * The default is true. Only a sharing_mode property whose first value parses to a dictionary
	 * with "scrapbook" equal to "no" (any case) blocks scrapbooking. Non-extended sources and
	 * out-of-range pages are allowed.
	 */
	public static boolean canScrapbookPageNumber(DocumentDataSource ds, int pageNumber) {
		boolean value = true;

		if (ds != null && ds instanceof DocumentExtendedDataSource && pageNumber > -1 && pageNumber < ds.numberOfPages()) {
			ArrayList properties = null;
			
			if (implementsEntryForPageNumber((DocumentExtendedDataSource)ds)) {
				properties = ((DocumentExtendedDataSource)ds).propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/sharing_mode");
			}
			if (properties != null && properties.size() > 0) {
				String str = (String)properties.get(0);
				if (str != null && str.length() > 0) {
					Dictionary shareDetails = PPStringUtils.dictionaryFromPugpigPropertyString(str);
					if (shareDetails != null) {
						String scrapbookValue = (String)shareDetails.objectForKey("scrapbook");
						if (scrapbookValue != null && scrapbookValue.equalsIgnoreCase("no")) {
							value = false;
						}
					}
				}
			}
		}

		return value;
	}
	
	public static boolean canShareForPageNumber(DocumentDataSource ds, int pageNumber) {
		return canShareForPageNumber(ds, pageNumber, null);
	}
	
	/**
	 * A null shareStyleToCheckFor asks whether any style is allowed, while "url" or "screenshot"
	 * asks about that one style. A page with no sharing_mode list is treated as if the list were
	 * ["url"], so the string "url" is what gets parsed.
	 */
	private static boolean canShareForPageNumber(DocumentDataSource ds, int pageNumber, String shareStyleToCheckFor) {
		boolean canShare = false;

		if (ds != null && ds instanceof DocumentExtendedDataSource && pageNumber > -1 && pageNumber < ds.numberOfPages()) {
			DocumentExtendedDataSource extendedDS = (DocumentExtendedDataSource)ds;
			ArrayList properties = null;
			
			if (implementsEntryForPageNumber(extendedDS)) {
				properties = extendedDS.propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/sharing_mode");
			}
			
			if (properties == null) {
				properties = new ArrayList(Collections.singletonList("url"));
			}

			// URL sharing needs the page to have an external URL as well as a "url" key. A "url"
			// key alone on a page without an external URL does not permit it.
			boolean fallBackToURLEnabled = ((shareStyleToCheckFor == null || "url".equals(shareStyleToCheckFor)) && extendedDS.externalURLForPageNumber(pageNumber) != null);

			// An empty list, or an empty or null first string, leaves canShare false.
			if (properties.size() > 0) {
				String str = (String)properties.get(0);
				if (str != null && str.length() > 0) {
					Dictionary shareDetails = PPStringUtils.dictionaryFromPugpigPropertyString(str);

					boolean urlPermitted = (fallBackToURLEnabled && shareDetails.objectForKey("url") != null);
					if ("url".equals(shareStyleToCheckFor)) {
						return urlPermitted;
					}

					boolean screenshotPermitted = (shareDetails.objectForKey("screenshot") != null);
					if ("screenshot".equals(shareStyleToCheckFor)) {
						return screenshotPermitted;
					}

					boolean imagePermitted = false;
					// Image styles only count for the any-style query, and any key beginning
					// "image(" is enough.
					if (shareStyleToCheckFor == null) {
						for (String key : shareDetails.allKeys()) {
							if (key.startsWith("image(")) {
								imagePermitted = true;
								break;
							}
						}
					}
					
					canShare = (urlPermitted || screenshotPermitted || imagePermitted);
				}
			}
		}
		
		return canShare;
	}

	/**
	 * Stops at the first page whose attributes property holds a "private" or "marketing" key.
	 * Non-extended sources give false. Both outcomes are stored against this instance.
	 */
	public static boolean dataSourceHasSubsAttributes(DocumentDataSource dataSource) {
		if (dataSource == hasSubsAttrCachedDataSource) {
			return hasSubsAttrCachedResult;
		}
		
		// The source is recorded before the scan, so the early true return and the final false
		// both leave a consistent cache pair.
		hasSubsAttrCachedDataSource = dataSource;
		if (dataSource instanceof DocumentExtendedDataSource) {
			for (int pageNumber = 0; pageNumber < dataSource.numberOfPages(); pageNumber++) {
				ArrayList properties = ((DocumentExtendedDataSource)dataSource).propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/attributes");
				if (properties != null && properties.size() > 0) {
					Dictionary result = PPStringUtils.dictionaryFromPugpigPropertyString((String)properties.get(0));
					if (result != null && (result.objectForKey("private") != null || result.objectForKey("marketing") != null)) {
						hasSubsAttrCachedResult = true;
						return true;
					}
				}
			}
		}
		hasSubsAttrCachedResult = false;
		return false;
	}

	public static AtomEntry entryForPageNumber(DocumentDataSource ds, int pageNumber) {
		return KGFilteredDataSource.entryForPageNumber(ds, pageNumber);
	}
	
	/**
	 * Checks presence only: any page with an external URL or a non-null sharing_mode list makes
	 * this true, even if that list would deny every style in canShareForPageNumber.
	 */
	public static boolean hasShareableContent(DocumentDataSource ds) {
		boolean result = false;

		if (ds != null && ds instanceof DocumentExtendedDataSource) {
			DocumentExtendedDataSource extendedDS = (DocumentExtendedDataSource)ds;

			for (int pageNumber = 0; pageNumber < extendedDS.numberOfPages(); pageNumber++) {
				if (extendedDS.externalURLForPageNumber(pageNumber) != null || extendedDS.propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/sharing_mode") != null) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}

	public static boolean implementsEntryForPageNumber(DocumentDataSource ds) {
		return KGFilteredDataSource.implementsEntryForPageNumber(ds);
	}

	/**
	 * Counts only an HTML manifest source with exactly one page.
	 */
	public static boolean isCustomDataSource(DocumentDataSource dataSource) {
		return (dataSource != null && dataSource.numberOfPages() == 1 && dataSource instanceof HTMLManifestDataSource);
	}
	
	/**
	 * A page is free unless its access list contains "protected" or "metered". Negative or
	 * out-of-range pages and non-extended sources count as free.
	 */
	public static boolean isPageFree(DocumentDataSource dataSource, int pageNumber) {
		boolean isFree = true;
		
		if (pageNumber > -1) {
			if (dataSource instanceof DocumentExtendedDataSource) {
				if (pageNumber > -1 && pageNumber < dataSource.numberOfPages()) {
					ArrayList accessPropArray = ((DocumentExtendedDataSource)dataSource).propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/access");
					if (accessPropArray != null && (accessPropArray.contains("protected") || accessPropArray.contains("metered"))) {
						isFree = false;
					}
				}
			}
		}
		
		return isFree;
	}

	/**
	 * Returns the text inside the first key (in allKeys order) that starts with "image(", ignoring
	 * case. For example, "image(thumbnail)" has length 16, so substring(6, 15) gives "thumbnail".
	 * Returns null otherwise.
	 */
	public static String shareImageRelationForPageNumber(DocumentDataSource ds, int pageNumber) {
		if (ds != null && ds instanceof DocumentExtendedDataSource && pageNumber > -1 && pageNumber < ds.numberOfPages()) {
			DocumentExtendedDataSource extendedDS = (DocumentExtendedDataSource)ds;
			ArrayList properties = null;
			
			if (implementsEntryForPageNumber(extendedDS)) {
				properties = extendedDS.propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/sharing_mode");
				if (properties != null && properties.size() > 0) {
					String str = (String)properties.get(0);
					if (str != null && str.length() > 0) {
						Dictionary shareDetails = PPStringUtils.dictionaryFromPugpigPropertyString(str);
						if (shareDetails != null) {
							Iterator<String> iterator = shareDetails.allKeys().iterator();
							while (iterator.hasNext()) {
								String key = iterator.next();
								if (key.toLowerCase().startsWith("image(")) {
									// strip the leading "image(" and the trailing ")"
									return key.substring(6, key.length() - 1);
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}

	public static boolean shareScreenshotForPageNumber(DocumentDataSource ds, int pageNumber) {
		return canShareForPageNumber(ds, pageNumber, "screenshot");
	}
	
	public static boolean shareURLForPageNumber(DocumentDataSource ds, int pageNumber) {
		return canShareForPageNumber(ds, pageNumber, "url");
	}
	
	/**
	 * Runs three checks in order. Display flags hide the page unconditionally. Next, an
	 * orientation mismatch hides it when an orientation is passed. Finally the attributes are
	 * weighed against purchase state: a private page is hidden only when showHiddenPages is true
	 * and the document is unpurchased, and a marketing page is hidden once purchased. Unlike the
	 * other methods, pageNumber is not range-checked here.
	 */
	public static boolean shouldHidePageNumber(DocumentDataSource dataSource, int pageNumber, String kPPAttributePaidForSubscriptionOrientation, boolean showHiddenPages) {
		if (dataSource instanceof DocumentExtendedDataSource) {
			ArrayList props = ((DocumentExtendedDataSource)dataSource).propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/display");
			if (props != null) {
				for (String prop : (ArrayList<String>)props) {
					if (prop.equals("hidden") || prop.startsWith("shuffle:") || prop.startsWith("shuffleinto:")) {
						return true;
					}
				}
			}
			
			if (kPPAttributePaidForSubscriptionOrientation != null) {
				String orientation = null;
				ArrayList orientationProps = ((DocumentExtendedDataSource)dataSource).propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/orientation");
				if (orientationProps != null && orientationProps.size() > 0) {
					orientation = (String)orientationProps.get(0);
				}
				
				// A page with no orientation property is never hidden by this step.
				if (orientation != null && !orientation.equals(kPPAttributePaidForSubscriptionOrientation)) {
					return true;
				}
			}

			// Purchase state comes from DocumentManager's currently reading document, not from the
			// data source passed in.
			boolean hasPurchasedDocument = PPPurchasesManager.sharedManager().hasPurchasedDocument(DocumentManager.sharedManager().currentlyReadingDocument());
			ArrayList attrs = ((DocumentExtendedDataSource)dataSource).propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/attributes");
			if (attrs != null && attrs.size() > 0) {
				Dictionary result = PPStringUtils.dictionaryFromPugpigPropertyString((String)attrs.get(0));
				if (result != null) {
					if (result.objectForKey("private") != null) {
						return (showHiddenPages && hasPurchasedDocument == false);
					} else if (result.objectForKey("marketing") != null) {
						return hasPurchasedDocument;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Because it passes false for showHiddenPages, private pages are never hidden by the first
	 * call, while marketing pages still are once purchased. A toc_style "hidden" key then hides
	 * the page from the ToC only.
	 */
	public static boolean shouldHidePageNumberInToC(DocumentDataSource dataSource, int pageNumber) {
		if (shouldHidePageNumber(dataSource, pageNumber, null, false)) {
			return true;
		}

		if (dataSource instanceof DocumentExtendedDataSource) {
			ArrayList props = ((DocumentExtendedDataSource)dataSource).propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/toc_style");
			if (props != null && props.size() > 0) {
				Dictionary result = PPStringUtils.dictionaryFromPugpigPropertyString((String)props.get(0));
				if (result != null && result.objectForKey("hidden") != null) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * True only for an in-range page whose first attributes value has a "donotanimate" key.
	 */
	public static boolean shouldNotAnimateToPageNumber(DocumentDataSource dataSource, int pageNumber) {
		if (dataSource instanceof DocumentExtendedDataSource) {
			if (pageNumber >= 0 && pageNumber < dataSource.numberOfPages()) {
				ArrayList attrs = ((DocumentExtendedDataSource)dataSource).propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/attributes");
				if (attrs != null && attrs.size() > 0) {
					Dictionary result = PPStringUtils.dictionaryFromPugpigPropertyString((String)attrs.get(0));
					if (result != null && result.objectForKey("donotanimate") != null) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
}
