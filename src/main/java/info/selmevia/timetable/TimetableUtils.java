/*
 * Static helpers for a timetable app. The largest group turns break slots, class slots, session
 * times and icon settings into small XML documents with one "Row" element per entry, and parses
 * them back. The writers build a DOM and pass it to documentToString. The readers parse with a
 * DocumentBuilder and read each field through getChildText with a per-field default; a row with a
 * bad number is dropped while the other rows are kept. The other helpers choose a widget scale by
 * home launcher, show AlertDialogs, convert display units, load typefaces, check purchase
 * signatures and query package, storage and network state. Shared state is bgColors,
 * cachedPackageManager and flags read from AppPreferences.
 */
package info.selmevia.timetable;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.PermissionChecker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TimetableUtils {
	/**
	 * Theme background color strings indexed by AppPreferences.themeIndex. The field stays null
	 * until the first applyTheme call loads it from the themeBgColorArray resource, and it is
	 * reused for the life of the process after that.
	 */
	public static String[] bgColors;

	static {
		new Hashtable<String, String[]>();
		new Hashtable<String, String[]>();
		new Hashtable<String, String[]>();
	}

	
    /**
     * getDeviceInfo overwrites this on every call, while getAppLabel fills it only while it is
     * still null. getAppLabel therefore reuses whichever context's manager was stored first.
     */
    private static PackageManager cachedPackageManager;

	/**
	 * Whole days between the first install time and now; integer division drops partial days, so
	 * 47 hours gives 1. A null context returns 0.
	 */
	public static int daysSinceInstall(Context ctx) {
		if(null == ctx)
			return 0;

		long dateMills = TimetableUtils.getInstallTime(ctx);
		Calendar startDateCal = Calendar.getInstance();
		Calendar endDateCal = Calendar.getInstance();
		startDateCal.setTimeInMillis(dateMills);
		Date startDate = startDateCal.getTime();
		Date endDate = endDateCal.getTime();
		
		long diff = endDate.getTime() - startDate.getTime();
		// 1000*60*60*24 = 86,400,000 milliseconds per day, which fits in an int; diff is a long,
		// so the division is done in long arithmetic. Math.abs keeps the result non-negative even
		// when the clock reads earlier than the install time.
		int daysBetween = (int) Math.abs((diff / (1000 * 60 * 60 * 24)));
		
		
		return daysBetween;
	}
	
	/**
	 * Lowercases with Locale.US so the case mapping does not depend on the device language, as
	 * with the dotted i in Turkish. English gives "en", and a null language gives "".
	 */
	public static String getLanguageCode() {
		Locale l = Locale.getDefault();
		
		String lang = "";
		
		if( null != l.getLanguage() )
			lang = l.getLanguage().toLowerCase(Locale.US);
		
		return lang;
	}
	
    /**
     * Resolves the activity that would answer a HOME intent, which is the default launcher, and
     * returns its package. Any exception, including a null resolve result, falls through to
     * "android".
     */
    public static String getLauncherPackage(Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return res.activityInfo.packageName;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // "android" contains none of the names tested in getLauncherScale, so an unknown launcher
        // gets the 0.85 default there.
        return "android"; // unknown launcher
    }
    
	/**
	 * A customWidgetAdjustmentFactor of -1 means choose by launcher. Any other value is read as a
	 * percentage, so 80 becomes 0.8f.
	 */
	public static float getIconScale(Context ctx) {
		if(AppPreferences.customWidgetAdjustmentFactor == -1) {
			return getLauncherScale(ctx);
		}
		else {
			return (float) AppPreferences.customWidgetAdjustmentFactor / 100.0f;
		}
	}

	// Scale factor for widgets depending on the current home launcher
	public static float getLauncherScale(Context ctx) {
		// Each test is a substring match tried in order, and the first match wins, so a package
		// name that merely contains a listed name also matches. Keep that in mind when reordering
		// or adding entries. Launchers not listed get 0.85.
		String launcher = getLauncherPackage(ctx);

		if(launcher.contains("com.ksmobile.launcher"))
			return 1.0f;
		if(launcher.contains("com.teslacoilsw.launcher"))
			return 1.0f;
		if(launcher.contains("com.sec.android.app.launcher"))
			return 0.65f;
		if(launcher.contains("com.hola.launcher"))
			return 0.7f;
		if(launcher.contains("com.campmobile.launcher"))
			return 0.65f;
		if(launcher.contains("com.xiaomi.launcher"))
			return 0.65f;
		if(launcher.contains("com.gau.go.launcherex"))
			return 0.65f;
		if(launcher.contains("com.ss.launcher2"))
			return 0.65f;
		if(launcher.contains("com.l.launcher"))
			return 0.95f;
		if(launcher.contains("com.buzzpia.aqua.launcher"))
			return 0.65f;
		if(launcher.contains("com.gtp.launcherlab"))
			return 0.65f;
		if(launcher.contains("com.zeroteam.zerolauncher"))
			return 0.65f;
		if(launcher.contains("com.qihoo360.launcher"))
			return 0.65f;
		if(launcher.contains("com.tul.aviate"))
			return 0.65f;
		if(launcher.contains("com.cooeeui.zenlauncher"))
			return 0.65f;
		if(launcher.contains("com.tencent.qlauncher.lite"))
			return 0.65f;
		if(launcher.contains("com.android.launcher3"))
			return 1.0f;
		if(launcher.contains("com.miui.home"))
			return 0.7f;

		return 0.85f;
	}
	
	/**
	 * Both this method and isAllowed return true unconditionally.
	 */
	public static boolean isSupported() {
		return true;
	}

	public static boolean isAllowed() {
		return true;
	}
	
	/**
	 * Builds three lines: the storage model, "Device: " with the SDK level, and "Target: " with
	 * the app's targetSdkVersion. An example is "Storage Model = SCOPED\nDevice: 30\nTarget: 30".
	 * The third line is empty when the app info lookup fails. As a side effect, the call also
	 * stores the package manager in cachedPackageManager.
	 */
	public static String getDeviceInfo(Context ctx) {
		String ret = "";
		String deviceInfo = "";
		String osInfo = "";
		String targetInfo = "";
		
		PackageManager packageManager = ctx.getPackageManager();
		cachedPackageManager = packageManager;
		
		if( packageManager != null ) {
			try {
				ApplicationInfo pAppInfo = null;
				try {
					pAppInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
				}
				catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				}
				
				if( pAppInfo != null )
					targetInfo += "Target: " + pAppInfo.targetSdkVersion;
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
		
		// The && short-circuits, so isExternalStorageLegacy, which first appeared in API 29, is
		// never called on older releases.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()  )
			osInfo = "Storage Model = SCOPED";
		else
			osInfo = "Storage Model = Lagacy";
		
		deviceInfo = "Device: " + Build.VERSION.SDK_INT;
		
		ret = osInfo + "\n" + deviceInfo + "\n" + targetInfo;
		return ret;
	}


    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }
    
	// Converts a dimension resource to dp
	public static int pxToDp(Context context, int dimenId) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = resources.getDimension(dimenId) / (metrics.density);
		return (int) dp;
	}
	
	/**
	 * Scales by the physical horizontal dpi instead of the logical density, then rounds. For
	 * example, xdpi 320 and a value of 10 give round(320/160*10) = 20.
	 */
	public static int xdpiToPx(Context context, int xdpi) {
		 Resources r = context.getResources();
		 int px = Math.round(r.getDisplayMetrics().xdpi / 160f * xdpi);
		 return px;
		 
	}
	
	/**
	 * No rounding is applied, so 16dp at density 2.75 returns 44.0f.
	 */
	public static float dpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float px = dp * (metrics.density);
		return px;
	}

	/**
	 * Draws the view at its current size into an RGB_565 bitmap, a format that keeps no alpha. The
	 * view must already be laid out, because createBitmap rejects a width or height of 0.
	 */
	public static Bitmap getViewBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * getElementsByTagName searches all descendants, not only direct children, and the first match
	 * is used. The default applies only when no such element exists; an empty element yields ""
	 * rather than the default.
	 */
	private static String getChildText(Element parentElement, String tag, String defaultVal) {
		String text = defaultVal;
    	
    	NodeList list = parentElement.getElementsByTagName(tag);
    	if(null != list && 0 < list.getLength())
    		text = list.item(0).getTextContent();
		
		return text;	
	}

	/**
	 * A null value becomes an empty text node, so the element is still written. The parsers then
	 * read "" back, not their own default.
	 */
	private static Element createTextElement(Document document, String tag, String text) {
		if(null == text)
			text = "";
		
		Element elem = document.createElement(tag);
		elem.appendChild(document.createTextNode(text));
		
		return elem;
	}
	
	/**
	 * Serializes with a UTF-8 declaration and indentation. TransformerException propagates, and
	 * each caller in this class catches it and returns "".
	 */
	public static String documentToString(Document document) throws TransformerException {
		Source source = new DOMSource(document);

		StringWriter stringWriter = new StringWriter();
		Result result = new StreamResult(stringWriter);

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(source, result);

		stringWriter.flush();
		return stringWriter.toString();
	}
	
	public static boolean isNumeric(String str) {
		// Accepts "12" and "-3.5" but rejects "+1", ".5", "1.", "1e3" and "". A null argument
		// throws NullPointerException.
		return str.matches("-?\\d+(\\.\\d+)?"); //match a number with optional '-' and decimal.
	}
	
	/**
	 * Only a one-character string is padded, so "7" becomes "07", while "" and "123" come back
	 * unchanged.
	 */
	public static final String leadingZero(String ret) {
		// add a leading zero to single-character strings
		if (ret.length() == 1) {
			ret = "0" + ret;
		}
		
		return ret;
	}

	/**
	 * Values from 10 upward are returned unpadded, so 7 gives "07" and 12 gives "12".
	 */
	public static String twoDigits(int n) {
	    return (n<=9) ? ("0"+n) : String.valueOf(n);
	}

	/**
	 * Reads the format written by breaksToXml, with beforeSessionIndex mapping to sessionIndex.
	 * Null or "" input yields an empty list. Missing fields take the defaults shown. The bytes
	 * come from String.getBytes in the platform default charset. A document that fails to parse is
	 * logged and also yields an empty list.
	 */
	public static ArrayList<BreakSlot> parseBreaks(String raw) {
		ArrayList<BreakSlot> ret = new ArrayList<BreakSlot>();
		
		if(null == raw || raw.equals(""))
			return ret;

		InputStream is = new ByteArrayInputStream(raw.getBytes());
		try {
			// Create a new factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Use the factory to create a new builder
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(is);
			doc.getDocumentElement().normalize();

			// Traverse each <Row> node
			NodeList nList = doc.getElementsByTagName("Row");
			for(int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);
				if(nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;

					// This try covers one row only, so a value such as "1a" in startHour drops
					// that break while the rows before and after it are kept.
					try {
						//This is a loop of <Row> nodes.
						String sessionIndex = getChildText(eElement, "beforeSessionIndex", "0");
						String title = getChildText(eElement, "title", "");
						String startHour = getChildText(eElement, "startHour", "0");
						String startMinute = getChildText(eElement, "startMinute", "0");

						BreakSlot b = new BreakSlot();
						b.title = title;
						b.startHour = Integer.parseInt(startHour);
						b.startMinute = Integer.parseInt(startMinute);
						b.sessionIndex = Integer.parseInt(sessionIndex);

						ret.add(b);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch(SAXException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Requires an activity that has a support action bar, and a theme index within bgColors. The
	 * fullscreen flag is read before loadPreferences, so it uses whatever value an earlier load
	 * left. A themeIndex of -1 falls back to the first color.
	 */
	public static void applyTheme(Context ctx, AppCompatActivity activity) {
		if(AppPreferences.fullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		
		AppPreferences ap = AppPreferences.getInstance(ctx);
		ap.loadPreferences();
		
		if(null == bgColors)
			bgColors = ctx.getResources().getStringArray(R.array.themeBgColorArray);

		int currentTheme = AppPreferences.themeIndex;
		if(-1 == currentTheme)
			currentTheme = 0;

		int bgc = Color.parseColor(bgColors[currentTheme]);
		
		activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(bgc));
	}
	
	@SuppressWarnings("resource")
	public static ByteArrayOutputStream readAllBytes(java.io.InputStream inputStream) {
		ByteArrayOutputStream bos = null;
		
		try {
			bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int read = 0;
			
	        while ((read = inputStream.read(buf)) > -1 ) {
	            bos.write(buf, 0, read);
	        }
	        bos.flush();
		}
		catch(IOException e) {
			e.printStackTrace();
			bos = null;
		}
        
        return bos;
	}
	
	/**
	 * A square or undefined orientation reports false. Unlike isPortrait, a null context throws
	 * here.
	 */
	public static boolean isPortraitMode(Context ctx) {
		int orientation = ctx.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
    /**
     * The CODENAME test also counts preview builds of P, whose SDK_INT can still report the
     * earlier level. Any exception falls back to the plain level check.
     */
    public static boolean isPOrLater() {
    	boolean ret = false;
    	
    	try {
			 ret = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) || "P".equals(Build.VERSION.CODENAME);
		}
		catch (Exception ex) {
			ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
		}
    	
        return ret;
    }
    
    /**
     * Same pattern as isPOrLater, applied to Q.
     */
    public static boolean isQOrLater() {
    	boolean ret = false;
    	
    	try {
			 ret = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) || "Q".equals(Build.VERSION.CODENAME);
		}
		catch (Exception ex) {
			ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
		}
    	
        return ret;
    }

    /**
     * From Android 10 (Q) the boot receiver starts the widget update through
     * BootBridgeFor10ForegroundService, a short foreground service.
     */
    public static boolean shouldUseBootBridge() {
        return isQOrLater();
    }

    /**
     * True only for API 29 and later when legacy external storage is off. A null context always
     * gives false, even though the context is not used otherwise.
     */
    public static boolean isScopedStorage(Context ctx) {
		boolean ret = false;
		
		if( null != ctx ) {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy() )
				ret = true;
		}
		
		return ret;
	}
    
	/**
	 * Finds the physical diagonal by Pythagoras from pixels divided by each axis's dpi. For
	 * example, 1080x1920 at 400 dpi gives 2.7 and 4.8 inches, and sqrt(30.33) is about 5.5, so the
	 * result is false; a diagonal of 6.5 inches or more counts as a tablet. A null activity gives
	 * false.
	 */
	public static boolean isTablet(Activity activity) {
	    boolean xlarge = false;
	    
	    if( null != activity ) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    double diagonalInches = Math.sqrt(((metrics.heightPixels/metrics.ydpi)*(metrics.heightPixels/metrics.ydpi)) + ((metrics.widthPixels/metrics.xdpi)*(metrics.widthPixels/metrics.xdpi)));
		    xlarge = (diagonalInches>=6.5);
	    }
	    
	    return xlarge;
	}
	
	/**
	 * True only for existing entries that are not directories, whereas fileExists also returns
	 * true for a directory.
	 */
	public static boolean isFile(String path) {
		boolean ret = false;
		
		File f = new File(path);
		if( f.exists() && !f.isDirectory() )
			ret = true;
		
		return ret;
	}
	
	public static boolean fileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
		
	}
	
	/**
	 * Opening the FileOutputStream truncates any existing destination file. Bytes are copied in 1
	 * KB chunks until read returns -1. I/O errors propagate to the caller after the finally block
	 * closes the opened streams.
	 */
	public static void copyFile(String originalFilePath, String newFilePath) throws IOException {
		File origFile = new File(originalFilePath);
		File copiedFile = new File(newFilePath);

		InputStream inStream = null;
		OutputStream outStream = null;

		try {
			inStream = new FileInputStream(origFile);
			outStream = new FileOutputStream(copiedFile);

			byte[] buffer = new byte[1024];

			int length;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
		}
		finally {
			if (inStream != null)
				inStream.close();
			if (outStream != null)
				outStream.close();
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so only a button closes it. The item listener is null, so
	 * tapping an item only moves the check mark; the choice can be read from the returned dialog's
	 * list view. A currentItem of -1 leaves nothing checked.
	 */
	public static AlertDialog showChoiceDialog(Context ctx, String title, String positiveTitle, String negativeTitle, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick, DialogInterface.OnDismissListener dismissListener, String[] items, int currentItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setNegativeButton(negativeTitle, negativeClick);
        builder.setPositiveButton(positiveTitle, positiveClick);
        builder.setOnDismissListener(dismissListener);
        builder.setCancelable(false);
        builder.setSingleChoiceItems(items, currentItem, null);
        
        return builder.show();
	}
	
	/**
	 * Like showChoiceDialog, but the dialog can be cancelled and nothing is returned. The
	 * selection can only be reached through the DialogInterface handed to the button listeners.
	 */
	public static void showSingleChoiceDialog(Context ctx, String title, String positiveTitle, String negativeTitle, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick, String[] checkedItems, int currentCheckedIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setNegativeButton(negativeTitle, negativeClick);
        builder.setPositiveButton(positiveTitle, positiveClick);
        builder.setSingleChoiceItems(checkedItems, currentCheckedIndex, null);
        
        builder.show();
	}
	
	public static void showTwoButtonDialog(Context ctx, String title, String msg, String positiveTitle, String negativeTitle, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(negativeTitle, negativeClick);
        builder.setPositiveButton(positiveTitle, positiveClick);
        builder.show();
	}

	/**
	 * The buttons are first registered with empty listeners, so the dialog creates them. After the
	 * dialog is shown, their view click listeners are replaced, which skips AlertDialog's
	 * automatic dismissal. Each button runs its Runnable, if not null, and then dismisses the
	 * dialog. Returns null if building or showing the dialog throws.
	 */
	public static AlertDialog showActionDialog(Context ctx, String title, String positiveTitle, String negativeTitle, final Runnable positiveAction, final Runnable negativeAction, View contentView) {
	    try {
            DialogInterface.OnClickListener dummyButtonClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Do nothing
                }
            };
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setPositiveButton(positiveTitle, dummyButtonClick);
            alertDialogBuilder.setNegativeButton(negativeTitle, dummyButtonClick);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setView(contentView);

            // Create alert dialog

            final AlertDialog alertDialog = alertDialogBuilder.create();
            // getButton returns null until the dialog is shown, which is why the listeners are
            // swapped in from onShow.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    AlertDialog shownDialog = (AlertDialog) dialog;
                    Button positiveButton = shownDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null) {
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != positiveAction) {
                                    positiveAction.run();
                                }

                                alertDialog.dismiss();
                            }
                        });
                    }

                    Button negativeButton = shownDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negativeButton != null) {
                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != negativeAction) {
                                    negativeAction.run();
                                }

                                alertDialog.dismiss();
                            }
                        });
                    }
                }
            });

            alertDialog.show();
            return alertDialog;
        }
        catch (Exception ex) {
	        ex.printStackTrace();
        }

        return null;
    }
	
	public static void showMessageDialog(Context ctx, String title, String msg, String buttonText, DialogInterface.OnClickListener clickedFunc)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(buttonText, clickedFunc);
        builder.show();
	}
	
	/**
	 * Start the upgrade activity
	 */
	public static void startUpgradeActivity(Context ctx) {
		// Uses an explicit intent with no flags. Pass an Activity context, because starting an
		// activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws.
		Intent t = new Intent();
		t.setClass(ctx, UpgradeActivity.class);
		ctx.startActivity(t);
	}
	
	/**
	 * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown. Failures
	 * are logged and ignored.
	 */
	public static void toggleKeyboard(Context ctx) {
		if( null != ctx ) {
			try {
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Null arguments return silently. A missing R.anim.shake resource is logged instead of thrown.
	 */
	public static void shakeView(Context ctx, View v) {
		if( null == ctx || null == v )
			return;
		
		try {
			Animation shake = AnimationUtils.loadAnimation(ctx, R.anim.shake);
			v.startAnimation(shake);
		}
		catch( Resources.NotFoundException nex ) {
			nex.printStackTrace();
		}
	}
    
    /**
	 * Get the application label of a package
	 * 
	 * @param packageName
	 *            package name
	 * @return the label, or the package name if the package is not found
	 */
	public static String getAppLabel(Context context, String packageName) {
		String lable = packageName; // Set the package name as default lable
		ApplicationInfo applicationInfo = null;

		if(null == cachedPackageManager) {
			cachedPackageManager = context.getPackageManager();
		}
		
		try {
			applicationInfo = cachedPackageManager.getApplicationInfo(packageName, 0);
		}
		catch( PackageManager.NameNotFoundException e1) {
			applicationInfo = null;
		}
		
		if (null != applicationInfo) {
			
			
			lable = (String) cachedPackageManager.getApplicationLabel(applicationInfo);
		}
		
		return lable;
	}
	
	/**
	 * Decodes the stream as UTF-8 one char at a time. Surrogate pairs arrive as two chars and are
	 * appended in order, so supplementary characters survive intact. The stream is not closed.
	 * IOException is rethrown as RuntimeException, unlike readAllBytes, which returns null.
	 */
	public static String readStream(InputStream is) {
	    StringBuilder sb = new StringBuilder(512);
	    try {
	        Reader r = new InputStreamReader(is, "UTF-8");
	        int c = 0;
	        while ((c = r.read()) != -1) {
	            sb.append((char) c);
	        }
	    } catch (IOException e) {
	        throw new RuntimeException(e);
	    }
	    return sb.toString();
	}
	
	/**
	 * Raises saturation by 20%, capped at 1.0, and lowers brightness to 90%. For example, s=0.5
	 * and v=1.0 become s=0.6 and v=0.9. HSVToColor returns an opaque color, so any alpha in the
	 * input is lost.
	 */
	public static int adjustColor(int color)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// hue: 0...360
		// saturation: 0.0...1.0
		// value: 0.0...1.0
		
		hsv[1] = Math.min(hsv[1] * 1.2f, 1.0f); // Incr Saturation a little bit
		hsv[2] = hsv[2] * 0.90f; // Decr Value a bit
		return Color.HSVToColor(hsv);
	}
	
	/**
	 * When extraBold is set, the bold style is requested on top of the given typeface. A null
	 * typeface then gives the default bold face.
	 */
	public static void setTypefaceStyle(TextView textView, Typeface typeface) {
		if(AppPreferences.extraBold) {
			textView.setTypeface(typeface, Typeface.BOLD);
		}
		else {
			textView.setTypeface(typeface);
		}
	}
	
	/**
	 * Writes an Info root holding a single Row with orientationIndex, iconId and
	 * selectedTextColor; that one-Row shape is what parseIconInfo requires. For example, (3, 1,
	 * -16777216) gives <iconId>3</iconId> and <orientationIndex>1</orientationIndex>. Returns ""
	 * on any DOM, parser or transform error.
	 */
	public static String infoToXml(int iconIndex, int orientationIndex, int selectedTextColor) {
		try {
			// Create a new factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// Use the factory to create a new builder
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Create a new document
			Document document = builder.newDocument();

			// Create root element
			Element root = document.createElement("Info");
			document.appendChild(root);
				
			Element aRow = document.createElement("Row");
			root.appendChild(aRow);
				
			Element orientationIndexNode = createTextElement(document, "orientationIndex", String.valueOf(orientationIndex));
			Element iconIndexNode = createTextElement(document, "iconId", String.valueOf(iconIndex));
			Element selectedTextColorNode = createTextElement(document, "selectedTextColor", String.valueOf(selectedTextColor));
			
			aRow.appendChild(orientationIndexNode);
			aRow.appendChild(iconIndexNode);
			aRow.appendChild(selectedTextColorNode);

			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			String ret = documentToString(document);

			return ret;
		}
		catch (DOMException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		catch (TransformerConfigurationException e2) {
			e2.printStackTrace();
		}
		catch (TransformerException e3) {
			e3.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Returns a fresh IconColor for null or "" input, for a document without exactly one Row, for
	 * a non-numeric value in any of the three fields, and for a parse failure. Missing fields
	 * default to -1 for iconId, which getIconResId treats as no icon, and to -999999 for
	 * selectedTextColor.
	 */
	public static IconColor parseIconInfo(String raw) {
		if(null == raw || raw.equals(""))
			return new IconColor();
		
		InputStream is = new ByteArrayInputStream(raw.getBytes());
		try {
			// Create a new factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Use the factory to create a new builder
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(is);
			doc.getDocumentElement().normalize();

			// Expect exactly one <Row> node
			NodeList nList = doc.getElementsByTagName("Row");
			if(nList.getLength() != 1) {
			}
			else {
				Node nNode = nList.item(0);
				if(nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					try {
						String orientationIndex = getChildText(eElement, "orientationIndex", "0");
						String iconIndex = getChildText(eElement, "iconId", "-1");
						String color = getChildText(eElement, "selectedTextColor", "-999999");
 
						IconColor iconColor = new IconColor();

						int orientationIndex2 = Integer.parseInt(orientationIndex);
						iconColor.iconIndex = Integer.parseInt(iconIndex);
						iconColor.color = Integer.parseInt(color);
						
						return iconColor;
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch(SAXException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return new IconColor();
	}
	
	/**
	 * Writes a Break root with one Row per slot, storing sessionIndex under the beforeSessionIndex
	 * tag that parseBreaks reads. A null list gives "", while an empty list gives a document with
	 * an empty Break root.
	 */
	public static String breaksToXml(ArrayList<BreakSlot> breaks) {
		if(null == breaks)
			return "";
		
		try {
			// Create a new factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// Use the factory to create a new builder
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Create a new document
			Document document = builder.newDocument();

			// Create root element
			Element root = document.createElement("Break");
			document.appendChild(root);

			for(BreakSlot brk : breaks) {
				Element aRow = document.createElement("Row");
				root.appendChild(aRow);
				
				Element titleNode = createTextElement(document, "title", String.valueOf(brk.title));
				Element startHourNode = createTextElement(document, "startHour", String.valueOf(brk.startHour));
				Element startMinuteNode = createTextElement(document, "startMinute", String.valueOf(brk.startMinute));
				Element sessionIndexNode = createTextElement(document, "beforeSessionIndex", String.valueOf(brk.sessionIndex));
				
				aRow.appendChild(titleNode);
				aRow.appendChild(startHourNode);
				aRow.appendChild(startMinuteNode);
				aRow.appendChild(sessionIndexNode);
			}

			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			String ret = documentToString(document);

			return ret;
		}
		catch (DOMException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		catch (TransformerConfigurationException e2) {
			e2.printStackTrace();
		}
		catch (TransformerException e3) {
			e3.printStackTrace();
		}
		
		return "";
	}

	/**
	 * The list must not be null, because the NullPointerException from the loop is not among the
	 * caught types. Fields map as follows: note to label, detail to location, rowText to
	 * positionRow, colText to positionCol, and day to calendarIndex. Returns "" on DOM or
	 * transform errors.
	 */
	public static String subjectsToXml(List<ClassSlot> slots) {
		try {
			// Create a new factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// Use the factory to create a new builder
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Create a new document
			Document document = builder.newDocument();

			// Create root element
			Element root = document.createElement("Subject");
			document.appendChild(root);

			for(ClassSlot slot : slots) {
				Element aRow = document.createElement("Row");
				root.appendChild(aRow);

				aRow.appendChild(createTextElement(document, "label", slot.note));
				aRow.appendChild(createTextElement(document, "location", slot.detail));
				// rowText and colText are written as they are, without String.valueOf, and
				// are read back as strings with default "0".
				aRow.appendChild(createTextElement(document, "positionRow", slot.rowText));
				aRow.appendChild(createTextElement(document, "positionCol", slot.colText));
				aRow.appendChild(createTextElement(document, "calendarIndex", String.valueOf(slot.day)));
			}

			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			String ret = documentToString(document);

			return ret;
		}
		catch (DOMException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		catch (TransformerConfigurationException e2) {
			e2.printStackTrace();
		}
		catch (TransformerException e3) {
			e3.printStackTrace();
		}

		return "";
	}

	/**
	 * Reverses subjectsToXml. Only calendarIndex is parsed as a number, so it alone can drop a
	 * row; the position values are kept as unchecked text, defaulting to "0". Null or "" input, or
	 * an unparsable document, yields an empty list.
	 */
	public static ArrayList<ClassSlot> parseSubjects(String raw) {
		ArrayList<ClassSlot> ret = new ArrayList<ClassSlot>();

		if(null == raw || raw.equals(""))
			return ret;

		InputStream is = new ByteArrayInputStream(raw.getBytes());
		try {
			// Create a new factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Use the factory to create a new builder
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(is);
			doc.getDocumentElement().normalize();

			// Traverse each <Row> node
			NodeList nList = doc.getElementsByTagName("Row");
			for (int i = 0; i < nList.getLength(); i++) {

				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;

					try {
						//This is a loop of <Row> nodes.
						String label = getChildText(eElement, "label", "");
						String location = getChildText(eElement, "location", "");
						String positionRow = getChildText(eElement, "positionRow", "0");
						String positionCol = getChildText(eElement, "positionCol", "0");
						String calendarIndex = getChildText(eElement, "calendarIndex", "0");

						ClassSlot entry = new ClassSlot();
						entry.note = label;
						entry.detail = location;
						entry.rowText = positionRow;
						entry.colText = positionCol;
						entry.day = Integer.parseInt(calendarIndex);

						ret.add(entry);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}

		}
		catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch(SAXException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Writes a Time root with one Row per entry: hour as startHour, minute as startMinute and id
	 * as sessionIndex. A null list gives "", and errors also give "".
	 */
	public static String sessionsToXml(ArrayList<TimeLabelEntry> sessions) {
		if(null == sessions)
			return "";
		
		try {
			// Create a new factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// Use the factory to create a new builder
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Create a new document
			Document document = builder.newDocument();

			// Create root element
			Element root = document.createElement("Time");
			document.appendChild(root);

			for(TimeLabelEntry entry: sessions) {
				Element aRow = document.createElement("Row");
				root.appendChild(aRow);
				
				Element startHourNode = createTextElement(document, "startHour", String.valueOf(entry.hour));
				Element startMinuteNode = createTextElement(document, "startMinute", String.valueOf(entry.minute));
				Element sessionIndexNode = createTextElement(document, "sessionIndex", String.valueOf(entry.id));
				
				aRow.appendChild(startHourNode);
				aRow.appendChild(startMinuteNode);
				aRow.appendChild(sessionIndexNode);
			}

			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			String ret = documentToString(document);

			return ret;
		}
		catch (DOMException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		catch (TransformerConfigurationException e2) {
			e2.printStackTrace();
		}
		catch (TransformerException e3) {
			e3.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Reverses sessionsToXml with default "0" for every field. A row whose number fails to parse
	 * is dropped, and an unparsable document yields an empty list.
	 */
	public static ArrayList<TimeLabelEntry> parseSessions(String raw) {
		ArrayList<TimeLabelEntry> ret = new ArrayList<TimeLabelEntry>();
		
		if(null == raw || raw.equals(""))
			return ret;

		InputStream is = new ByteArrayInputStream(raw.getBytes());
		try {
			// Create a new factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Use the factory to create a new builder
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(is);
			doc.getDocumentElement().normalize();

			// Traverse each <Row> node
			NodeList nList = doc.getElementsByTagName("Row");
			for (int i = 0; i < nList.getLength(); i++) {

				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;

					try {
						//This is a loop of <Row> nodes.
						String sessionIndex = getChildText(eElement, "sessionIndex", "0");						
						String startHour = getChildText(eElement, "startHour", "0");
						String startMinute = getChildText(eElement, "startMinute", "0");
						
						TimeLabelEntry entry = new TimeLabelEntry();
						entry.hour = Integer.parseInt(startHour);
						entry.minute = Integer.parseInt(startMinute);
						entry.id = Integer.parseInt(sessionIndex);
						
						ret.add(entry);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
		}
		catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch(SAXException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static boolean isPortrait(Context context) {
        if (context == null) {
            return false;
        }

        int mode = context.getResources().getConfiguration().orientation;

        return mode == Configuration.ORIENTATION_PORTRAIT;
    }
	
	@Nullable
    public static Typeface loadTypeface(Context context, String font) {
		Typeface tf = null;
		
		try {
			if( !AppPreferences.buyColorFont )
				return null;
			
			if (font == null || font.equals(""))
				return null;

			if (font.equals(context.getString(R.string.pick_default_font)))
				return null;

			if (font.equals("Default Bold"))
				return Typeface.DEFAULT_BOLD;

			if (font.equals("San Serif"))
				return Typeface.SANS_SERIF;

			if (font.equals("Serif"))
				return Typeface.SERIF;

			if (font.equals(context.getString(R.string.pick_default_font)))
				return Typeface.MONOSPACE;

			File f = new File("/system/fonts/" + font);
			if (f.exists() && f.canRead()) {
				return Typeface.createFromFile("/system/fonts/" + font);
			}

			// Check timetable-data directory
			try {
				// getExternalFilesDir can return null when external storage is unavailable. The
				// resulting exception is caught by the inner handler, so the search still goes on
				// to the shared folder.
				String timetableDirPath = context.getExternalFilesDir(null).getAbsolutePath() + "/timetable-data";

				File tt = new File(timetableDirPath);
				if (!tt.exists()) {
					tt.mkdirs();
				}

				if (tt.exists() && tt.canRead()) {
					File f2 = new File(timetableDirPath + "/" + font);
					if (f2.exists() && f2.canRead()) {
						return Typeface.createFromFile(f2);
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			// Check user custom font (from the fonts directory on external storage)
			if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
				String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				File f3 = new File(sdcardPath + "/fonts/" + font);
				if (f3.exists() && f3.canRead()) {
					return Typeface.createFromFile(sdcardPath + "/fonts/" + font);
				}
			}
		}
		catch (Exception e) {
		}
		
		return tf;
    }
	
	/**
	 * Checks a SHA1withRSA signature over the bytes of signedData, using an X.509-encoded RSA
	 * public key given in base64. A null signedData or an empty signature returns false. A key
	 * that cannot be decoded or built throws IllegalArgumentException rather than returning false,
	 * so callers must supply a valid key. Failures during verification itself all return false.
	 */
	public static boolean verifySignature(String base64EncodedPublicKey, String signedData, String signature) {
		boolean verified = false;
		
		if(signedData == null) {
			Log.e("moneybb", "data is null");
			return false;
		}
		
		if(TextUtils.isEmpty(signature)) {
			Log.e("IABUtil/Security", "Purchase verification failed: missing signature.");
			return false;
		}
		
		if(!TextUtils.isEmpty(signature)) {
			PublicKey key = null;
			
			try {
				byte[] decodedKey = IabUtils.Base64Decoder.decode(base64EncodedPublicKey);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
			}
			catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
			catch (InvalidKeySpecException e) {
				Log.e("IABUtil/Security", "Invalid key specification.");
				throw new IllegalArgumentException(e);
			}
			catch (IabUtils.Base64DecodingException e) {
				Log.e("IABUtil/Security", "Base64 decoding failed.");
				throw new IllegalArgumentException(e);
			}
			
			try {
				Signature sig = Signature.getInstance("SHA1withRSA");
				sig.initVerify(key);
				// String.getBytes uses the platform default charset, so the bytes checked depend
				// on that charset.
				sig.update(signedData.getBytes());
				if(sig.verify(IabUtils.Base64Decoder.decode(signature))) {
					verified = true;
				}
				else {
					Log.e("IABUtil/Security", "Signature verification failed.");
					verified = false;
				}
			}
			catch (NoSuchAlgorithmException e) {
				Log.e("IABUtil/Security", "NoSuchAlgorithmException.");
				verified = false;
			}
			catch (InvalidKeyException e) {
				Log.e("IABUtil/Security", "Invalid key specification.");
				verified = false;
			}
			catch (SignatureException e) {
				Log.e("IABUtil/Security", "Signature exception.");
				verified = false;
			}
			catch (IabUtils.Base64DecodingException e) {
				Log.e("IABUtil/Security", "Base64 decoding failed.");
				verified = false;
			}
			
			if(!verified) {
				Log.w("moneybb", "Signature verification failed.");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * finish only marks the activity to close, so it can still launch MainActivity afterwards. Any
	 * exception, including one caused by a null argument, is logged.
	 */
	public static void returnToMainActivity(Activity _this)
	{
		try {
			if( null != _this )
				_this.finish();
			
			Intent t = new Intent();
			t.setClass(_this, MainActivity.class);
			_this.startActivity(t);
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the activity through the normal lifecycle. A null argument does nothing, and
	 * exceptions are logged.
	 */
	public static void recreateActivity(Activity _this) {
		if( null != _this ) {
			try {
				_this.recreate();
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up a drawable named "ico" plus the index, or "color_ico" plus the index when color
	 * icons are enabled, falling back to the plain name. For index 5 it tries "color_ico5" and
	 * then "ico5". getIdentifier returns 0 for a missing name, which is turned into -1. A null
	 * context or an index of -1 also gives -1.
	 */
	public static int getIconResId(Context context, int iconIndex) {
		if(null != context) {
			if(iconIndex == -1) {
				return -1;
			}
			
			int iconResId = -1;
			try {
				String PACKAGE = context.getPackageName();
				iconResId = context.getResources().getIdentifier("ico" + iconIndex, "drawable", PACKAGE);
				if(AppPreferences.isUseColorIcon()) {
					iconResId = context.getResources().getIdentifier("color_ico" + iconIndex, "drawable", PACKAGE);
					
					if( iconResId == 0 ) { // No color variant, fall back to the plain icon
						iconResId = context.getResources().getIdentifier("ico" + iconIndex, "drawable", PACKAGE);
					}
				}	
			}
			catch( Exception ex ) {
				ex.printStackTrace();
				return -1;
			}
			
			if(iconResId == 0)
				return -1;
			
			return iconResId;
		}
		
		return -1;
	}
	
	/**
	 * Returns firstInstallTime in epoch milliseconds, or -1 when the app's own package is not
	 * found.
	 */
	public static long getInstallTime(Context context) {
		 PackageManager pm = context.getPackageManager();
		 PackageInfo pi;
		 
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.firstInstallTime;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * A network that is still connecting counts as connected. Any exception, including a
	 * SecurityException when network-state permission is missing, leaves the result false.
	 */
	public static boolean isNetworkConnected(Context ctx) {
		boolean ret = false;
		
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm==null) {
				ret = false;
			}
			else {
				if(cm.getActiveNetworkInfo()!=null){
					ret = cm.getActiveNetworkInfo().isConnectedOrConnecting();
				}
				else
					ret = false;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Ads are only placed while the remove-ad purchase is not set and a network can reach them.
	 */
	public static boolean canShowAds(Context ctx) {
		return !AppPreferences.buyRemoveAd && isNetworkConnected(ctx);
	}
	
	/**
	 * Finishes the activity held by App.getConfigActivity, if there is one. An application object
	 * that is not an App throws ClassCastException, which is caught and logged.
	 */
	public static void finishPrimaryActivity(Context ctx) {
		try {
			App app = ((App) ctx.getApplicationContext());
			if(null != app) {
				Activity a = app.getConfigActivity();
				if( null != a ) {
					a.finish();
				}
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same as finishPrimaryActivity, but finishes the activity from App.getMainActivity.
	 */
	public static void finishSecondaryActivity(Context ctx) {
		try {
			App app = ((App) ctx.getApplicationContext());
			if(null != app) {
				Activity a = app.getMainActivity();
				if( null != a ) {
					a.finish();
				}
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Base64-decodes the input, then XORs each byte with a key byte chosen by its position. The
	 * resulting bytes are read back as text in the platform default charset.
	 */
	public static String xorDecrypt(String ciphered, String key) {
		byte[] encrypted = Base64.decode(ciphered, Base64.DEFAULT);

		int len = encrypted.length;
		byte[] keyBytes = key.getBytes();
		byte[] result = new byte[len];

		for (int i = 0; i < len; i++) {
			byte b = (byte) (encrypted[i] ^ keyBytes[i % (keyBytes.length - 1)]);
			result[i] = b;
		}

		String ret = new String(result);
		
		return ret;
	}
	
	/**
	 * Counts activities that can answer the intent, with no filter flags. On API 30 and later,
	 * package visibility rules limit which other apps' activities this query can see.
	 */
	public static boolean hasActivityFor(Context ctx, Intent intent) {

		List<ResolveInfo> resolved = ctx.getPackageManager().queryIntentActivities(intent, 0);
		return resolved.size() != 0;
		
	}
}
