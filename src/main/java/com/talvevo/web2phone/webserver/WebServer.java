/*
 * Maps /dir requests onto the folder tree under the configured root. handle checks the login,
 * strips the /dir prefix, resolves the rest against rootDir and answers 403 when the canonical
 * path falls outside that root. A regular file is sent as a FileEntity, with a MIME type taken
 * from its extension. Anything else gets an HTML page from a writer chosen by the listing setting;
 * buildDirListing renders the listing, with a parent link and sorted entries.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.talvevo.vcorganizer.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Serves /dir: a listing of a folder of the phone's storage, or one of its files. The root is the
 * prefDirectory setting (external storage by default); prefDirectotyListing turns listings off.
 */
public class WebServer implements HttpRequestHandler {
	Context context = null;
	int sequence = 0;

	public WebServer(Context context, int sequence) {
		this.context = context;
		this.sequence = sequence;
	}

	File rootDir() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String dir = prefs.getString("prefDirectory", "");
		return TextUtils.isEmpty(dir) ? Environment.getExternalStorageDirectory() : new File(dir);
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) {
		if (!WebUtils.checkAuthentication(this.context, request, response)) {
			WebLog.info("WebServer handle, not authenticated, return login page.");
			return;
		}
		Uri uri = WebUtils.getDecodedUri(request);
		String url = uri.getPath() == null ? "/dir" : uri.getPath();
		// Drops the four characters of "/dir": "/dir/music/a.mp3" becomes "/music/a.mp3", and
		// "/dir" alone becomes empty, which is the root.
		String relative = url.length() > 4 ? url.substring(4) : "";
		File root = rootDir();
		File file = new File(root, relative);
		try {
			String rootPath = root.getCanonicalPath();
			// Adding the separator keeps a sibling such as "/sdcard2" from passing as a path
			// inside "/sdcard".
			String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve ".." and links, so "/dir/../x" resolves above the root and
			// gets 403; the root itself is allowed.
			if (!filePath.equals(rootPath) && !filePath.startsWith(prefix)) {
				response.setStatusCode(HttpStatus.SC_FORBIDDEN);
				return;
			}
		} catch (IOException e) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			return;
		}
		if (file.isFile()) {
			String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
			// An unknown extension gives null, and the file is then sent as
			// application/octet-stream.
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			response.setEntity(new FileEntity(file, mime == null ? "application/octet-stream" : mime));
			return;
		}
		// Anything that is not a regular file, including a missing path, reaches one of the two
		// page writers.
		boolean listing = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefDirectotyListing", true);
		EntityTemplate entity = new EntityTemplate(listing ? new DirListingWriter(this, file, url) : new NoDirListingWriter(this));
		entity.setContentType("text/html");
		response.setEntity(entity);
	}

	static String buildDirListing(WebServer server, File dir, String url) {
		// base always ends with "/", so entry names are appended to it directly.
		String base = url.endsWith("/") ? url : url + "/";
		StringBuilder sb = new StringBuilder();
		sb.append(HtmlFragments.htmlOpen());
		sb.append(HtmlFragments.htmlHead(server.context.getString(R.string.pref_dirlisting_section_title)));
		sb.append(HtmlFragments.styleSheet(server.context));
		sb.append(HtmlFragments.navigationMenu(server.context, 107));
		sb.append(HtmlFragments.heading(TextUtils.htmlEncode(dir.getName())));
		sb.append("<table>");
		if (!base.equals("/dir/")) {
			// For "/dir/a/b/", searching from before the trailing slash finds the slash before
			// "b", which gives the parent "/dir/a/". The root "/dir/" gets no parent link.
			String parent = base.substring(0, base.lastIndexOf('/', base.length() - 2) + 1);
			sb.append("<tr><td><a href=\"" + TextUtils.htmlEncode(parent) + "\">..</a></td><td></td></tr>");
		}
		// listFiles returns null for a missing or unreadable folder; the table then holds only the
		// parent link.
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new FileOrderComparator());
			for (File f : files) {
				String name = TextUtils.htmlEncode(f.getName());
				// Names are URL-encoded in the href and HTML-encoded in the text. Folders get a
				// trailing "/" in both places and no size; files show their length in bytes.
				sb.append("<tr><td><a href=\"" + TextUtils.htmlEncode(base) + Uri.encode(f.getName()) + (f.isDirectory() ? "/" : "") + "\">"
						+ name + (f.isDirectory() ? "/" : "") + "</a></td><td>" + (f.isDirectory() ? "" : f.length()) + "</td></tr>");
			}
		}
		sb.append("</table>");
		sb.append(HtmlFragments.pageFooter(server.context.getString(R.string.web_title)));
		sb.append(HtmlFragments.htmlClose());
		return sb.toString();
	}
}
