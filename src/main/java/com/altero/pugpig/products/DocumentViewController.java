package com.altero.pugpig.products;

import android.net.Uri;

import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.net.Document;

import java.net.URL;

/** The reader: the app's reader, on the document's edition or the page asked for. */
public class DocumentViewController extends StandardViewController {
    /**
     * The editions tab, until openDocument is called.
     */
    private String link = "/t/editions";

    /** Opens the page (a page of the app's domain) or else the document's edition. */
    public void openDocument(Document document, URL pageURL) {
        // getFile keeps the path and query and drops the fragment: ".../a/b?x=1#top" gives
        // "/a/b?x=1". Without a page, uuid "abc" gives "/d/id-abc".
        link = pageURL != null && PPAppUtils.isAppDomainHttpDeeplink(Uri.parse(pageURL.toString())) ? pageURL.getFile() : "/d/id-" + document.uuid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) PPAppUtils.openAppLink(this, link);
    }
}
