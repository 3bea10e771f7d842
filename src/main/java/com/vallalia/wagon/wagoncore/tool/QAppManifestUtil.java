/*
 * Serves files stored under a local directory as XWalk web resource responses, using a fallback
 * table from a manifest when there is no network. The single instance built by getInstance loads
 * an extension-to-MIME map and a host line from app assets, then restores the fallback pairs saved
 * in SharedPreferences. readAppCache parses a manifest file and rebuilds the static fallback list
 * from its FALLBACK: entries. It also saves those entries as a flat JSON array of alternating keys
 * and values, which updateFallbackProfile reads back. replaceResourceResponse turns a URL into a
 * file path under the given base directory, tries fallback entries first when offline, and opens
 * the file with a MIME type looked up from its extension.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.log.LogTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.xwalk.webkit.XWalkWebResourceResponse;

public class QAppManifestUtil {
	/**
	 * Name of the preferences file, and the key under which readAppCache stores fallback pairs as
	 * a JSON array laid out as [key1, val1, key2, val2, ...].
	 */
	private final String QAPP_MANIFEST_NAME = "QappCacheManifset";
	private final String QAPP_MANIFEST_KEY = "FallbackProfileArray";
	/**
	 * A manifest must begin with exactly this line. Otherwise readAppCache leaves both the
	 * in-memory fallback list and the stored array as they were.
	 */
	private static final String FirstLine = "QAPP CACHE MANIFEST";

	/**
	 * A fallback key that begins with this character is a regex: the rest of the key is searched
	 * for anywhere in the request path. Any other key must equal the path exactly.
	 */
	private static final String RegexFlag = "~";
	/**
	 * Static and shared by every caller. The order matches the manifest, and the first entry that
	 * matches decides the outcome.
	 */
	private static List<FallbackItem> fallbackProfile = new ArrayList<FallbackItem>();

	private SharedPreferencesTool preferenseTool = null;

	private static QAppManifestUtil qAppManifestUtil = null;

	// 需要允许跨域访问的字体资源后缀
	private List<String> list = Arrays.asList("woff", "eot", "ttf", "svg");

	/**
	 * Maps an extension with no dot (for example "js") to its MIME type. If an extension appears
	 * on more than one line, the later line wins.
	 */
	private static Map<String, String> MimeTypeMap = new HashMap<String, String>();

	class HostBean {
		String host;
		String ip;
	}

	private String mainPageUrl = null;

	private HostBean hostBean = new HostBean();

	/**
	 * Builds the instance lazily. The first call runs the constructor, which reads assets and
	 * preferences, so WagonManager must already hold a context.
	 */
	public static QAppManifestUtil getInstance() {
		if (qAppManifestUtil == null) {
			qAppManifestUtil = new QAppManifestUtil();
		}

		return qAppManifestUtil;
	}

	private QAppManifestUtil() {
		Context context = WagonManager.getInstance().getContext();
		preferenseTool = new SharedPreferencesTool(context, QAPP_MANIFEST_NAME);
		initMimeTypes(context);
		initHosts(context);
		updateFallbackProfile(context);
		mainPageUrl = ProductData.getInstance().getMainPage();
	}

	/**
	 * Each non-blank line of the "host" asset is split on '|', and its first two fields are
	 * trimmed. There is only one HostBean, so the last valid line overwrites the earlier ones. Any
	 * exception is logged and leaves whatever values were already set.
	 */
	private void initHosts(Context context) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(
					new InputStreamReader(context.getAssets().open("host")));

			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}

				line = line.trim();
				if (line.length() == 0) {
					continue;
				}

				String[] lines = line.split("\\|");
				if (lines.length > 1) {

					String key = lines[0];
					key = key.trim();
					String value = lines[1];
					value = value.trim();
					hostBean.host = key;
					hostBean.ip = value;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each line holds a type followed by extensions, for example "text/html html htm", which maps
	 * both html and htm to text/html. Only single spaces separate fields, and the empty tokens
	 * left by runs of spaces are skipped.
	 */
	private void initMimeTypes(Context context) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(
					new InputStreamReader(context.getAssets().open("mime.types")));

			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}

				line = line.trim();
				if (line.length() == 0) {
					continue;
				}

				String[] lines = line.split(" ");
				if (lines.length > 1) {
					String type = lines[0];
					for (int i = 1; i < lines.length; i++) {
						String key = lines[i];
						if (!TextUtils.isEmpty(key)) {
							MimeTypeMap.put(key, type);
						}
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing if path/FileName does not exist.
	 */
	public void readAppCache(String path, String FileName) {
		LogTool.i("TEST", "FileName:" + FileName);
		File file = new File(path, FileName);
		if (file.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));

				String line = br.readLine();
				if (FirstLine.equals(line)) {
					// 这是个合法的离线配置文件，清空原来的离线配置
					fallbackProfile.clear();
					JSONArray fallbackProfileArray = new JSONArray();

					// Holds the most recent section header. Lines that come before any header
					// match no branch and are ignored.
					String currentTag = "";
					while (true) {
						line = br.readLine();
						if (line == null) {
							break;
						}
						line = line.trim();
						if (line.length() == 0 || '#' == line.charAt(0)) {
							continue;
						}

						if ("CACHE:".equals(line)) {
							currentTag = line;
						} else if ("FALLBACK:".equals(line)) {
							currentTag = line;
						} else if ("NETWORK:".equals(line)) {
							currentTag = line;
							// * ignore
						} else {
							if ("CACHE:".equals(currentTag)) {

							} else if ("FALLBACK:".equals(currentTag)) {
								// Takes the first two non-empty tokens separated by spaces. For
								// example, "~/page/.* /offline.html" gives the key "~/page/.*" and
								// the value "/offline.html". Any further tokens are ignored.
								String[] ps = line.split(" ");
								if (ps.length >= 2) {
									String key = "";
									String val = "";
									for (String s : ps) {
										if (TextUtils.isEmpty(s))
											continue;

										if (TextUtils.isEmpty(key)) {
											key = s;
										} else if (TextUtils.isEmpty(val)) {
											val = s;
											break;
										}
									}
									if (!TextUtils.isEmpty(key)
											&& !TextUtils.isEmpty(val)) {
										fallbackProfile.add(new FallbackItem(
												key, val));

										fallbackProfileArray.put(key);
										fallbackProfileArray.put(val);
									}
								}
							} else if ("NETWORK:".equals(currentTag)) {
								;
							}

						}

					}

					// Saved only after the whole file has been read. If an IOException occurs
					// partway, the list may be partly rebuilt while the stored array stays
					// unchanged.
					preferenseTool.setValue(QAPP_MANIFEST_KEY,
							fallbackProfileArray.toString());

				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * When nothing has been stored, getValue returns "", which JSONArray rejects, so the list
	 * stays empty. Pairs are read two at a time; an odd final key gets "" as its value through
	 * optString.
	 */
	public void updateFallbackProfile(Context context) {
		try {
			fallbackProfile.clear();
			JSONArray fallbackProfileArray = new JSONArray(
					preferenseTool.getValue(QAPP_MANIFEST_KEY));
			for (int i = 0; i < fallbackProfileArray.length(); i += 2) {
				String key = fallbackProfileArray.optString(i);
				String val = fallbackProfileArray.optString(i + 1);
				fallbackProfile.add(new FallbackItem(key, val));
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Returns the fallback file when offline and an entry matches; otherwise it returns the file
	 * mapped from the URL. The result is null if that file is missing, cannot be opened, or
	 * resolves outside path.
	 */
	@TargetApi(11)
	public XWalkWebResourceResponse replaceResourceResponse(String path,
															String url, boolean hasActiveNetwork) {
		Map<String, String> headers = new HashMap<String, String>();
		// Font URLs get a wildcard CORS header so that cross-origin font loads are accepted. The
		// check runs against the raw URL, so "a.woff?v=1" does not match.
		for (int i = 0; i < list.size(); i++) {
			if (url.endsWith(list.get(i))) {
				headers.put("Access-Control-Allow-Origin", "*");
				break;
			}
		}

		XWalkWebResourceResponse response = null;

		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String urlHoast = uri.getHost();
		int urlPort = uri.getPort();
		String urlPath = uri.getPath();

		// 出发了域名替换
		Uri checkUri = Uri.parse(NetTool.Domain);
		String domainHost = checkUri.getHost();
		int domainPort = checkUri.getPort();

		String currentPath;
		String filePath;

		if (domainHost.equals(urlHoast) && urlPort == domainPort) {
			currentPath = urlPath;
			filePath = currentPath;
		} else {
			if (urlPort < 0) {
				currentPath = urlHoast + urlPath;
			} else {
				currentPath = urlHoast + ":" + urlPort + urlPath;
			}

			filePath = scheme + "/" + currentPath;
		}

		// Fallback entries are checked only offline. The loop stops at the first key that matches.
		// If that target lies outside path or is missing, the code falls through to the normal
		// lookup below.
		if (!hasActiveNetwork) {
			// 离线唯一情况：存在回滚资源

			for (FallbackItem item : fallbackProfile) {
				String key = item.key;
				if (key.startsWith(RegexFlag)) {

					key = key.substring(1);
					Pattern pat = Pattern.compile(key);
					Matcher mat = pat.matcher(currentPath);

					boolean ret = mat.find();
					if (ret) {
						String val = item.value;
						// path and val are joined with no separator, so one of them has to supply
						// the "/".
						File file = new File(path + val);
						// 如果网络时关闭的就替换
						LogTool.i("TEST", "fileAbsolutePath:"
								+ file.getAbsolutePath());
						if (!isInsideDirectory(new File(path), file)) {
							break;
						}
						headers.put("X-QApp-Cache", "fallback");

						response = getWebResourceResponse(file, headers);
						break;
					}

				} else {
					if (currentPath.equals(item.key)) {
						File file = new File(path + item.value);
						if (!isInsideDirectory(new File(path), file)) {
							break;
						}
						headers.put("X-QApp-Cache", "fallback");
						response = getWebResourceResponse(file, headers);
						break;
					}
				}
			}
		}

		// Normal lookup of the mapped file, marked as a cache hit.
		if (response == null) {
			File file = new File(path, filePath);
			if (!isInsideDirectory(new File(path, ""), file)) {
				return null;
			}
			headers.put("X-QApp-Cache", "hit");
			response = getWebResourceResponse(file, headers);
		}

		return response;

	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing. A separator is appended so that
	 * "/data/app2" is not counted as inside "/data/app". The base directory itself counts as
	 * inside.
	 */
	private boolean isInsideDirectory(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (filePath.equals(basePath)) {
				return true;
			}
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return filePath.startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null if the file does not exist or cannot be opened. The open stream passes to the
	 * response, and the charset is always labelled UTF-8.
	 */
	@TargetApi(11)
	private XWalkWebResourceResponse getWebResourceResponse(File file,
															Map<String, String> headers) {
		LogTool.i("TEST", "Response File:" + file.getAbsolutePath());

		XWalkWebResourceResponse response = null;
		if (file.exists()) {
			String extensionName = getExtensionName(file.getAbsolutePath());
			String mime = getMimeType(extensionName);

			InputStream is = null;
			try {
				is = new FileInputStream(file);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (is != null) {
				// 对资源做替换
				response = new XWalkWebResourceResponse(mime, "UTF-8", is);

				response.setResponseHeaders(headers);
			}
		}
		LogTool.i("TEST", "Response File response:" + response);

		return response;

	}

	public String getMimeType(String extensionName) {
		String type = MimeTypeMap.get(extensionName);
		if (TextUtils.isEmpty(type)) {
			type = "*/*";
		}
		return type;

	}

	/**
	 * Returns the text after the last dot, so "/a/b.js" gives "js". With no dot, or a dot at the
	 * very end, the whole input comes back, and that then misses the MIME map.
	 */
	public String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * One manifest pair: an exact path or a regex key starting with "~", and a target path
	 * appended to the base directory.
	 */
	private static class FallbackItem {
		public FallbackItem(String k, String v) {
			key = k;
			value = v;
		}

		public String key = "";
		public String value = "";
	}
}
