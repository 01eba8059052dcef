/*
 * Exposes file, network, string, storage, clipboard, toast, timing and number-conversion helpers
 * to a WebView page, with nearly every operation delegated to helper classes along with the shared
 * AppInfo. Most operations come in pairs. The String-typed versions marked @JavascriptInterface
 * are the ones page scripts can call. The Object-typed versions serve Java callers and first
 * coerce loose values with String.valueOf, casts or NumberConvert. The constructor captures the
 * WebView's AppInfo and activity, and every later call resolves paths and shows UI through them.
 * Key-value storage has two forms: the in-memory ssList map held by AppInfo, and ".t" text files
 * under a storage directory named after the AppInfo's ppn.
 */
package i7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import app.util.AppInfoListener;
import app.util.FileUtil;
import app.util.MathUtil;
import app.util.NumberConvert;
import app.util.SplitUtil;
import app.util.TextOps;
import app.util.UriBuilder;
import app.util.ValueStore;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;

/** @noinspection ALL*/
public class app {

    /**
     * 应用程序的主页面WebView对象
     * */
    public iWeb app;
    /**
     * 应用程序信息对象
     * */
    public AppInfo _APPINFO;
    /**
     * 应用程序的APP实例对象
     * */
    public Activity iapp;

    /**
     * web.appInfo must already be set, because its activity is read here at once; a null appInfo
     * throws NullPointerException during construction.
     */
    public app(iWeb web) {
        this.app = web;
        this._APPINFO = web.appInfo;
        this.iapp = this._APPINFO.activity;
    }

    /**
     * Java-side overload; the String overload below is the one page scripts reach, and both hand
     * the same AppInfo to ValueStore so relative paths resolve the same way.
     */
    public boolean fc(final Object from, final Object to) {
        return ValueStore.copyFile(_APPINFO, from, to);
    }
    /**
     * The replace argument is passed through unchanged, and copyFileWithOption alone decides how
     * it is read.
     */
    public boolean fc(final Object from, final Object to, final Object replace) {
        return ValueStore.copyFileWithOption(_APPINFO, from, to, replace);
    }
    @JavascriptInterface
    public boolean fc(final String from, final String to) {
        return ValueStore.copyFile(_APPINFO, from, to);
    }
    @JavascriptInterface
    public boolean fc(final String from, final String to, final String replace) {
        return ValueStore.copyFileWithOption(_APPINFO, from, to, replace);
    }
    /**
     * Returns the int that ValueStore.deleteFile reports, unchanged.
     */
    public int fd(final Object path) { return ValueStore.deleteFile(_APPINFO, path); }
    @JavascriptInterface
    public int fd(final String path) { return ValueStore.deleteFile(_APPINFO, path); }

    /**
     * The base directory is initialised on every call before its path is read, so a caller always
     * gets the path after setup has run.
     */
    @JavascriptInterface
    public String fdir() {
        FileUtil.initDirectory(_APPINFO.context);
        return FileUtil.baseDirectory(_APPINFO.context);
    }
    public String fdir(final Object path) { return ValueStore.directoryPath(_APPINFO, path); }
    @JavascriptInterface
    public String fdir(final String path) { return ValueStore.directoryPath(_APPINFO, path); }

    public boolean fe(final Object path) { return ValueStore.exists(_APPINFO, path); }
    @JavascriptInterface
    public boolean fe(final String path) { return ValueStore.exists(_APPINFO, path); }

    /* Lists the files of a directory as JSON array text */
    @JavascriptInterface
    public String ff(final String dirPath, final String[] f) {
        // dirPath is resolved against AppInfo before listing with filter f, and the resulting
        // array becomes JSON text; a null listing comes back as null rather than "[]".
        return toJsonArray(FileUtil.listFiles(new File(FileUtil.resolvePath(_APPINFO, dirPath)), f));
    }
    public String[] ff2(final Object dirPath, final Object f) {
        // A File is listed as given, skipping path resolution; any other value goes through
        // toString, so a null dirPath throws NullPointerException.
        if (dirPath instanceof File) {
            return FileUtil.listFiles((File) dirPath, MathUtil.toStringArray(f));
        }
        return FileUtil.listFiles(new File(FileUtil.resolvePath(_APPINFO, dirPath.toString())), MathUtil.toStringArray(f));
    }

    // Is.FolDir()
    public boolean fi(final Object path) {
        // String.valueOf turns a null path into the text "null", which is then resolved as an
        // ordinary relative path instead of failing.
        return new File(ValueStore.resolvePath(_APPINFO, String.valueOf(path))).isDirectory();
    }
    @JavascriptInterface
    public boolean fi(final String path) {
        return new File(ValueStore.resolvePath(_APPINFO, path)).isDirectory();
    }

    /**
     * Move counterparts of fc, but returning the int reported by ValueStore rather than a boolean.
     */
    public int fj(final Object from, final Object to) { return ValueStore.moveFile(_APPINFO, from, to); }
    public int fj(final Object from, final Object to, final Object replace) { return ValueStore.moveFileWithOption(_APPINFO, from, to, replace); }
    @JavascriptInterface
    public int fj(final String from, final String to) { return ValueStore.moveFile(_APPINFO, from, to); }
    @JavascriptInterface
    public int fj(final String from, final String to, final String replace) { return ValueStore.moveFileWithOption(_APPINFO, from, to, replace); }

    /**
     * Script-facing listings are returned as JSON array text because the bridge passes strings,
     * while the Object overloads below return the raw array.
     */
    @JavascriptInterface public String fl(final String path) { return toJsonArray(ValueStore.listFiles(_APPINFO, path)); }
    @JavascriptInterface public String fl(final String path, final boolean includeLine) { return toJsonArray(ValueStore.listFilesWithOption(_APPINFO, path, includeLine)); }
    public String[] fl(final Object path, final Object includeLine) { return ValueStore.listFilesWithOption(_APPINFO, path, includeLine); }
    public String[] fl2(final Object path) { return ValueStore.listFiles(_APPINFO, path);}

    /**
     * Opening is left entirely to ValueStore.openFile; nothing is returned to the caller.
     */
    public void fo(final Object path) { ValueStore.openFile(_APPINFO,path); }
    @JavascriptInterface
    public void fo(final String path) { ValueStore.openFile(_APPINFO,path); }

    /**
     * Without an encoding argument, readFile chooses the charset itself.
     */
    public String fr(final Object path) { return ValueStore.readFile(_APPINFO, path); }
    public String fr(final Object path, final Object encoding) { return ValueStore.readFileWithOption(_APPINFO, path, encoding); }
    @JavascriptInterface
    public String fr(final String path) { return ValueStore.readFile(_APPINFO, path); }
    @JavascriptInterface
    public String fr(final String path, final String encoding) { return ValueStore.readFileWithOption(_APPINFO, path, encoding); }
    public long fs(final Object path) { return ValueStore.fileSize(_APPINFO, path); }
    @JavascriptInterface
    public long fs(final String path) { return ValueStore.fileSize(_APPINFO, path); }

    /**
     * The two-argument forms pass the literal true in the position where the three-argument forms
     * pass the encoding.
     */
    public boolean ft(final Object path, final Object content) { return ValueStore.writeTextWithFlag(_APPINFO, path, content,true); }
    public boolean ft(final Object path, final Object content, final Object encoding) { return ValueStore.writeTextWithFlag(_APPINFO,path,content,encoding); }
    @JavascriptInterface
    public boolean ft(final String path, final String content) { return ValueStore.writeTextWithFlag(_APPINFO, path, content, true); }
    @JavascriptInterface
    public boolean ft(final String path, final String content, final String encoding) { return ValueStore.writeTextWithFlag(_APPINFO,path,content,encoding); }

    /**
     * path must be a String or null here; any other type fails the cast with ClassCastException,
     * unlike the String.valueOf handling elsewhere.
     */
    public int ftype(final Object path) { return FileUtil.fileType(_APPINFO, (String) path); }
    @JavascriptInterface
    public int ftype(final String path) { return FileUtil.fileType(_APPINFO, path); }

    /**
     * prefix is forwarded between the archive and the output directory; the four-argument forms
     * add a replace option.
     */
    public int fuz(final Object zip, final Object prefix, final Object outDir) { return ValueStore.unzip(_APPINFO, zip, prefix, outDir); }
    public int fuz(final Object zip, final Object prefix, final Object outDir, final Object replace) { return ValueStore.unzipWithOption(_APPINFO, zip, prefix, outDir,replace); }
    @JavascriptInterface
    public int fuz(final String zip, final String prefix, final String outDir) { return ValueStore.unzip(_APPINFO, zip, prefix, outDir); }
    @JavascriptInterface
    public int fuz(final String zip, final String prefix, final String outDir, final String replace) { return ValueStore.unzipWithOption(_APPINFO, zip, prefix, outDir, replace); }

    /**
     * The three-argument forms add sub between the source directory and the target archive.
     */
    public int fuzs(final Object dir, final Object zipFile) { return ValueStore.zip(_APPINFO, dir, zipFile); }
    public int fuzs(final Object dir, final Object sub, final Object zipFile) { return ValueStore.zipWithOption(_APPINFO, dir, sub,zipFile); }
    @JavascriptInterface
    public int fuzs(final String dir, final String zipFile) { return ValueStore.zip(_APPINFO, dir, zipFile); }
    @JavascriptInterface
    public int fuzs(final String dir, final String sub, final String zipFile) { return ValueStore.zipWithOption(_APPINFO, dir,sub, zipFile); }

    /**
     * fw goes through writeFile, while ft goes through writeTextWithFlag; the third argument here
     * is an append option rather than an encoding.
     */
    public boolean fw(final Object path, final Object content) { return ValueStore.writeFile(_APPINFO, path, content); }
    public boolean fw(final Object path, final Object content, final Object append) { return ValueStore.writeFileWithOption(_APPINFO, path, content, append); }
    @JavascriptInterface
    public boolean fw(final String path, final String content) { return ValueStore.writeFile(_APPINFO, path, content); }
    @JavascriptInterface
    public boolean fw(final String path, final String content, final String append) {
        return ValueStore.writeFileWithOption(_APPINFO, path,content,append);
    }

    public int hd(final Object url, final Object path) {
        // Overwrite defaults to false, and the target path is resolved against AppInfo before
        // TextOps sees it.
        return TextOps.download(String.valueOf(url),ValueStore.resolvePath(_APPINFO,String.valueOf(path)),false);
    }

    public int hd(final Object url, final Object path, final Object overwrite) {
        // Only a Boolean TRUE object counts as true: the string "true" gives false, and a null
        // overwrite throws NullPointerException.
        return TextOps.download(String.valueOf(url), ValueStore.resolvePath(_APPINFO, String.valueOf(path)), overwrite.equals(Boolean.TRUE));
    }

    public int hd(final Object url, final Object path, final Object overwrite, final Object cookie, final Object userAgent, final Object referer) {
        // cookie, userAgent and referer are cast to String, so each must be a String or null;
        // debug is fixed at false and postData at null.
        return TextOps.downloadWithOptions(String.valueOf(url), ValueStore.resolvePath(_APPINFO, String.valueOf(path)), overwrite.equals(Boolean.TRUE), (String) cookie, (String) userAgent,(String) referer, false,null);
    }

    public int hd(final Object url, final Object path, final Object overwrite,final  Object cookie,final  Object userAgent,final  Object referer,final  Object debug,final  Object postData){
        // debug is read the same way as overwrite, by equality with Boolean.TRUE.
        return TextOps.downloadWithOptions(String.valueOf(url),ValueStore.resolvePath(_APPINFO,String.valueOf(path)),overwrite.equals(Boolean.TRUE),(String) cookie, (String) userAgent, (String) referer, debug.equals(Boolean.TRUE) ,(String) postData);
    }

    @JavascriptInterface
    public int hd(final String url, final String path) {
        // String.valueOf leaves a String unchanged but turns null into "null", so a null url or
        // path is passed on as that text.
        return TextOps.download(String.valueOf(url),ValueStore.resolvePath(_APPINFO,String.valueOf(path)),false);
    }
    @JavascriptInterface
    public int hd(final String url, final String path, final boolean overwrite) {
        return TextOps.download(String.valueOf(url),ValueStore.resolvePath(_APPINFO,String.valueOf(path)),overwrite);
    }
    @JavascriptInterface
    public int hd(final String url, final String path, final boolean overwrite, final String cookie, final String userAgent, final String referer) {
        return TextOps.downloadWithOptions(String.valueOf(url), ValueStore.resolvePath(_APPINFO, String.valueOf(path)), overwrite, cookie, userAgent, referer,false,null);
    }

    @JavascriptInterface
    public int hd(final String url, final String path,final boolean overwrite,final String cookie,final String userAgent,final String referer,final boolean debug,final String postData) {
        return TextOps.downloadWithOptions(String.valueOf(url),ValueStore.resolvePath(_APPINFO,String.valueOf(path)),overwrite,cookie,userAgent,referer,debug,postData);
    }

    public String hs(final Object url, final Object data,final Object charset) {
        // data and charset must be Strings or null because of the casts.
        return TextOps.fetch(String.valueOf(url),(String)data,(String)charset);
    }

    public String hs(final Object url, final Object data, final Object charset,final Object referer) {
        return TextOps.fetchWithOption(String.valueOf(url),(String)data,(String)charset,(String)referer);
    }

    public String hs(final Object url,final Object charset){
        // Passing null data selects the same fetch as the charset-only script overload.
        return TextOps.fetch(String.valueOf(url),null,(String)charset);
    }

    @JavascriptInterface
    public String hs(final String url) {
        // The url text doubles as a command: exactly "cookie" or "del cookie" hands the whole text
        // to TextOps.cookie. The equals calls tolerate null, but a null url then throws at
        // startsWith.
        if("cookie".equals(url)) return TextOps.cookie(url);
        if("del cookie".equals(url)) return TextOps.cookie(url);
        if(url.startsWith("cookie:")) return TextOps.cookie(url.substring(7));
        return TextOps.fetch(url,null,null);
    }

    @JavascriptInterface
    public String hs(final String url, final String charset) {
        return TextOps.fetch(String.valueOf(url),null,charset);
    }

    @JavascriptInterface
    public String hs(final String url, final String data, final String charset) {
        return TextOps.fetch(String.valueOf(url),data,charset);
    }

    @JavascriptInterface
    public String hs(final String url, final String data,final String charset,final String referer) {
        return TextOps.fetchWithOption(String.valueOf(url),data,charset,referer);
    }

    public String huf(final Object $url$,final Object $prm$,final Object $enc$,final Object $listener$) {
        // Every argument is turned into text by NumberConvert.stringOf, and any exception from
        // conversion or upload is swallowed, so a null result can mean either failure or an empty
        // answer.
        try {
            return TextOps.upload(_APPINFO, NumberConvert.stringOf($url$),NumberConvert.stringOf($prm$),NumberConvert.stringOf($enc$),NumberConvert.stringOf($listener$));
        } catch (Exception ignored) {
            return null;
        }
    }

    public String huf(final Object $url$,final Object $prm$,final Object $enc$,final Object $listener$,final Object $isGet$) {
        try {
            return TextOps.uploadWithOption(_APPINFO, NumberConvert.stringOf($url$),NumberConvert.stringOf($prm$),NumberConvert.stringOf($enc$),NumberConvert.stringOf($listener$),NumberConvert.stringOf($isGet$));
        } catch (Exception ignored) {
            return null;
        }
    }

    @JavascriptInterface
    public String huf(final String $url$,final String $prm$,final String $enc$,final String $listener$) {
        try {
            return TextOps.upload(_APPINFO,NumberConvert.stringOf($url$),NumberConvert.stringOf($prm$),NumberConvert.stringOf($enc$),NumberConvert.stringOf($listener$));
        } catch (Exception ignored) {
            return null;
        }
    }

    @JavascriptInterface
    public String huf(final String $url$,final String $prm$,final String $enc$,final String $listener$,final String $isGet$) {
        try {
            return TextOps.uploadWithOption(_APPINFO,NumberConvert.stringOf($url$),NumberConvert.stringOf($prm$),NumberConvert.stringOf($enc$),NumberConvert.stringOf($listener$),NumberConvert.stringOf($isGet$));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Starts an ACTION_VIEW intent whose data Uri is built from the text by UriBuilder; the system
     * picks which activity handles it.
     */
    private void openUrl(final Object $url$) {
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(UriBuilder.toUri(_APPINFO.context,String.valueOf($url$)));
        _APPINFO.context.startActivity(intent);
    }

    public void hw(final Object $url$) {
        openUrl($url$);
    }

    @JavascriptInterface
    public void hw(final String $url$) {
        openUrl($url$);
    }

    /** runJavaScript */
    private void runScript(final Object $script$, final Object $callback$) {
        if($callback$ instanceof ValueCallback)
            app.evaluateJavascript(String.valueOf($script$), (ValueCallback) $callback$);
        else app.loadUrl("javascript:{ " + $script$ + " }");
    }

    /**
     * A null callback always takes the loadUrl path.
     */
    public void js(final Object $script$) { runScript($script$,null); }
    /**
     * Chosen over the Object overload when the argument's static type is ValueCallback; the
     * behaviour is the same either way.
     */
    public void js(final Object $script$, final ValueCallback $callback$) { runScript($script$,$callback$); }
    public void js(final Object $script$, final Object $callback$) { runScript($script$,$callback$); }
    @JavascriptInterface
    public void js(final String $script$) { runScript($script$,null); }
    @JavascriptInterface
    public void js(final String $S$, final String $callback$) { runScript($S$,$callback$); }

    /* String array to JSON array text */
    private static String toJsonArray(final String[] array) {
        if(array == null) return null;
        try {
            return new JSONArray(array).toString();
        } catch (Exception e) {
            e.printStackTrace();
        } return null;
    }

    /**
     * Formats to two decimals with the default locale, so "3.14159" gives "3.14" and the decimal
     * mark follows that locale. If conversion throws, the input's own text is returned, or null
     * for null.
     */
    private static String formatNumber(final Object number) {
        try {
            return String.format("%.2f",NumberConvert.toDouble(number));
        } catch (Exception ignored) {
            return number == null ? null : number.toString();
        }
    }
    @JavascriptInterface
    public String s2(final String number) {
        return formatNumber(number);
    }

    public String s2(final Object number) {
        return formatNumber(number);
    }

    /**
     * Uses the older android.text.ClipboardManager API; an empty clipboard yields null instead of
     * an empty string.
     */
    @JavascriptInterface
    public String shb() {
        final ClipboardManager clipboard = (ClipboardManager) _APPINFO.context.getSystemService(Context.CLIPBOARD_SERVICE);
        final CharSequence $s$ = clipboard.getText();
        if($s$ == null) return null;
        return $s$.toString();
    }

    /**
     * Returns -1 when not found; null arguments become the text "null" and are searched as such.
     */
    public int siof(final Object str1, final Object str2) {
        return String.valueOf(str1).indexOf(String.valueOf(str2));
    }
    @JavascriptInterface
    public int siof(final String str1, final String str2) {
        return String.valueOf(str1).indexOf(String.valueOf(str2));
    }
    public int siof(final Object str, final Object subStr, final Object fromIndex) {
        // fromIndex is converted by NumberConvert; String.indexOf treats a negative start as 0 and
        // a start past the end as no match.
        return String.valueOf(str).indexOf(String.valueOf(subStr),NumberConvert.toInt(fromIndex));
    }
    @JavascriptInterface
    public int siof(final String str, final String subStr, final int fromIndex) {
        return String.valueOf(str).indexOf(String.valueOf(subStr),fromIndex);
    }
    /**
     * Both delimiters go through NumberConvert.stringOf before MathUtil.substringBetween picks out
     * the text between them.
     */
    public String sj(final Object text,final Object left,final Object right){
        return MathUtil.substringBetween(String.valueOf(text),NumberConvert.stringOf(left),NumberConvert.stringOf(right));
    }
    @JavascriptInterface
    public String sj(final String text,final String left,final String right){
        return MathUtil.substringBetween(String.valueOf(text),NumberConvert.stringOf(left),NumberConvert.stringOf(right));
    }
    @JavascriptInterface
    public String[] sl(final Object string, final Object regex) {
        // Without an escape flag, splitting is left to SplitUtil.
        return SplitUtil.split(String.valueOf(string),String.valueOf(regex));
    }
    @JavascriptInterface
    public String[] sl(final Object string, final Object regex, final Object escape) {
        // Only a Boolean true switches to String.split, which reads the separator as a regular
        // expression; a null escape throws NullPointerException.
        if(escape.equals(true))
            return String.valueOf(string).split(String.valueOf(regex));
        else
            return SplitUtil.split(String.valueOf(string),String.valueOf(regex));
    }
    @JavascriptInterface
    public int slg(final String string) {
        // A null string counts as length 0 rather than throwing.
        if(string == null) return 0;
        return string.length();
    }
    public int slg(final Object string) {
        return string == null ? 0 : string.toString().length();
    }
    @JavascriptInterface
    public int slof(final String str1, final String str2) {
        // Last-index counterpart of siof: -1 when absent, with null turned into "null".
        return String.valueOf(str1).lastIndexOf(String.valueOf(str2));
    }
    public int slof(final Object str1, final Object str2) {
        return String.valueOf(str1).lastIndexOf(String.valueOf(str2));
    }
    @JavascriptInterface
    public int slof(final String str, final String subStr, final int fromIndex) {
        return String.valueOf(str).lastIndexOf(String.valueOf(subStr),fromIndex);
    }
    public int slof(final Object str, final Object subStr, final Object fromIndex) {
        return String.valueOf(str).lastIndexOf(String.valueOf(subStr),NumberConvert.toInt(fromIndex));
    }
    public String slower(final Object string) {
        // Lower-casing uses the default locale, so results can differ by device language.
        return string == null ? null : string.toString().toLowerCase();
    }
    @JavascriptInterface
    public String slower(final String string) {
        return string == null ? null : string.toLowerCase();
    }
    /* string to number */
    public double sn(final Object number) { return NumberConvert.toDouble(number); }
    @JavascriptInterface
    public double sn(final String number) { return NumberConvert.toDouble(number); }

    @JavascriptInterface
    public String sr(final String $string$, final String regex, final String $replace$) {
        // The pattern is matched as literal text and every occurrence is replaced, for example
        // ("a.b", ".", "-") gives "a-b".
        return String.valueOf($string$).replace(String.valueOf(regex),String.valueOf($replace$));
    }
    public String sr(final Object $string$, final Object regex, final Object $replace$) {
        return String.valueOf($string$).replace(String.valueOf(regex),String.valueOf($replace$));
    }
    @JavascriptInterface
    public String sr(final String $string$, final String regex, final String $replace$, final boolean isRegex) {
        // With isRegex true, replaceAll treats the pattern as a regular expression and "$" or "\"
        // in the replacement as group syntax, so ("a.b", ".", "-") gives "---".
        if(isRegex)
            return String.valueOf($string$).replaceAll(String.valueOf(regex),String.valueOf($replace$));
        return String.valueOf($string$).replace(String.valueOf(regex),String.valueOf($replace$));
    }
    public String sr(final Object $string$, final Object regex, final Object $replace$,final Object isRegex) {
        // Only a Boolean true selects regex mode; the string "true" falls through to literal
        // replacement, and null throws NullPointerException.
        if(isRegex.equals(true))
            return String.valueOf($string$).replaceAll(String.valueOf(regex),String.valueOf($replace$));
        else
            return String.valueOf($string$).replace(String.valueOf(regex),String.valueOf($replace$));
    }
    @JavascriptInterface
    public long sran(final int back, final int front) {
        // Both bounds are handed to MathUtil.randomBetween unchanged; the script form widens the
        // ints to long.
        return MathUtil.randomBetween(back, front);
    }
    public long sran(final Object back, final Object front) {
        return MathUtil.randomBetween(NumberConvert.toLong(back),NumberConvert.toLong(front));
    }

    public Thread t(final Object $runnable$){
        // Only Thread instances are started; anything else returns null without running. The name
        // comes from the thread id, so id 42 gives "I_APP_Thread_42". Passing an already started
        // thread throws IllegalThreadStateException.
        if($runnable$ instanceof Thread) {
            final Thread t = (Thread) $runnable$;
            t.setName(String.format("I_APP_Thread_%s",t.getId()));
            t.start();
            return t;
        } else return null;
    }
    public Thread t(final Thread $runnable$) {
        $runnable$.setName(String.format("I_APP_Thread_%s",$runnable$.getId()));
        $runnable$.start();
        return $runnable$;
    }

    /**
     * Storage
    * */
    private  String accessStorage(final Object key,final Object func,final Object value) {
        if("l".equals(func)) {
            final StringBuilder list = new StringBuilder();
            // The loop body is empty, and the update clause appends each key plus a newline; keys
            // must be Strings because of the cast.
            for(Iterator it = this._APPINFO.ssList.keySet().iterator();
                it.hasNext();
                list.append((String) it.next()).append('\n')
            );
            // trim drops the trailing newline, and an empty map gives "".
            return list.toString().trim();
        }
        if(key == null) return null;
        if(func == null || "g".equals(func))
            return (String)this._APPINFO.ssList.get(key);
        else if("s".equals(func))
            this._APPINFO.ssList.put(String.valueOf(key),String.valueOf(value));
        else if("d".equals(func))
            this._APPINFO.ssList.remove(key);
        else return null;
        return null;
    }

    /**
     * One argument reads, and two arguments always store, so there is no two-argument read form.
     */
    public String ss(final Object key) {
        return accessStorage(key,null,null);
    }
    public String ss(final Object key,    final Object value) {
        return accessStorage(key,"s",value);
    }
    public String ss(final Object key,    final Object func,final Object value) {
        return accessStorage(key,func,value);
    }
    @JavascriptInterface
    public String ss(final String key) {
        return accessStorage(key,null,null);
    }
    @JavascriptInterface
    public String ss(final String key,    final String value) {
        return accessStorage(key,"s",value);
    }
    @JavascriptInterface
    public String ss(final String key,    final String func,final String value) {
        return accessStorage(key,func,value);
    }

    /**
     * Indices are converted by NumberConvert; out-of-range values throw
     * StringIndexOutOfBoundsException.
     */
    public String ssg(final Object str, final Object beginIndex) {
        return String.valueOf(str).substring(NumberConvert.toInt(beginIndex));
    }
    public String ssg(final Object str, final Object beginIndex, final Object endIndex) {
        return String.valueOf(str).substring(NumberConvert.toInt(beginIndex),NumberConvert.toInt(endIndex));
    }
    @JavascriptInterface
    public String ssg(final String str, final int beginIndex) {
        return String.valueOf(str).substring(beginIndex);
    }
    @JavascriptInterface
    public String ssg(final String str, final int beginIndex, final int endIndex) {
        return String.valueOf(str).substring(beginIndex,endIndex);
    }

    /**
     * Blocks the calling thread. Conversion errors, negative times and interruption are all
     * swallowed, so a bad value simply means no pause, and an interruption also clears the
     * thread's interrupt status.
     */
    public void stops(final Object time) {
        try {
            Thread.sleep(NumberConvert.toLong(time));
        } catch (Exception ignored){}
    }
    @JavascriptInterface
    public void stops(final String time) {
        try {
            Thread.sleep(NumberConvert.toLong(time));
        } catch (Exception ignored){}
    }

    /**
     * Behaves the same as stops: an identical sleep with identical error handling.
     */
    public void stop(final Object time) {
        try {
            Thread.sleep(NumberConvert.toLong(time));
        } catch (Exception ignored){}
    }
    @JavascriptInterface
    public void stop(final String time) {
        try {
            Thread.sleep(NumberConvert.toLong(time));
        } catch (Exception ignored){}
    }
    @JavascriptInterface
    public void end() {
        // Finishes only the hosting activity.
        this._APPINFO.activity.finish();
    }
    @JavascriptInterface
    public void ends() {
        // Launches the home screen in a new task, which sends the app to the background instead of
        // finishing it.
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this._APPINFO.context.startActivity(homeIntent);
    }
    @JavascriptInterface
    public String supper(final String str) {
        // Upper-casing uses the default locale.
        return str == null ? null : str.toUpperCase();
    }
    public String supper(final Object str) {
        return str == null ? null : str.toString().toUpperCase();
    }
    @JavascriptInterface
    public String strim(final String str) {
        return str == null ? null : str.trim();
    }
    public String strim(final Object str) {
        return str == null ? null : str.toString().trim();
    }
    /**
     * File-backed counterpart of ss. Shorter forms fill the missing func and value with null, so
     * one argument reads and two arguments run the given command without a value.
     */
    @JavascriptInterface
    public String sss(final String tag) { return sss(tag,null,null); }
    public String sss(final Object tag) { return sss(tag,null,null); }
    @JavascriptInterface
    public String sss(final String tag, final String func) { return sss(tag,func,null); }
    public String sss(final Object tag, final Object func) { return sss(tag,func,null); }
    @JavascriptInterface
    public String sss(final String tag, final String func, final String value) {
        return sssX(tag,func,value);
    }
    public String sss(final Object tag, final Object func, final Object value) {
        return sssX(tag,func,value);
    }

    /**
     * Each key is a UTF-8 file "<key>.t" in a directory named after ppn. "l" lists the stored
     * keys, "g" or null reads, "s" writes value, which must be a String or null, and "d" deletes.
     * Writes and deletes return null.
     */
    public String sssX(final Object tag,final Object func,final Object value) {
        if("l".equals(func)) {
            final StringBuilder list = new StringBuilder();
            try {
                // Listing runs before the null tag check, so it needs no tag; any exception is
                // printed and whatever was collected so far is returned.
                File path = new File(FileUtil.resolveStoragePath(_APPINFO,"%sss/"+_APPINFO.ppn));
                final File[] files = path.listFiles();
                if(files != null) {
                    String name;
                    int l;
                    for (File f : files) {
                        name = f.getName();
                        // Drops the two-character ".t" suffix, so "name.t" lists as "name"; names
                        // of two characters or fewer are skipped.
                        if ((l = name.length()) > 2) {
                            l -= 2;
                            list.append(name.substring(0, l)).append('\n');
                        }
                    }
                }
            }catch (Exception e) {e.printStackTrace();}
            return list.toString().trim();
        }
        if(tag == null) return null;
        // strip characters that are not allowed in file names
        final String key = String.valueOf(tag).replace("\\","").replace("/","").replace(":","").replace("*","").replace("?","").replace("\"","").replace("<","").replace(">","").replace("|","");
        // A tag made only of stripped characters, such as "/:", becomes empty and is refused.
        if(key.length() == 0) return null;
        if(func == null || "g".equals(func))
            return FileUtil.readText(_APPINFO,"%sss/"+_APPINFO.ppn+"/"+key+".t","utf-8");
        else if("s".equals(func))
            FileUtil.writeText(_APPINFO,"%sss/"+_APPINFO.ppn+"/"+key+".t",(String)value,"utf-8");
        else if("d".equals(func))
            FileUtil.delete(_APPINFO,"%sss/"+_APPINFO.ppn+"/"+key+".t",false);
        return null;
    }
    @JavascriptInterface
    public void syso(final String s) { printLog(s); }
    public void syso(final Object s) { printLog(s); }

    /**
     * Output is suppressed only when logOutput is false and ppn is null. Messages go to stdout and
     * to Log.v under "iapp". When applicationMainQ.alt is set, they also go to AppInfoListener:
     * written to an existing instance, or shown through the context otherwise.
     */
    private void printLog(final Object o) {
        if(applicationMainQ.logOutput==false) { if(_APPINFO.ppn == null)  return; }
        final String msg = String.valueOf(o);
        System.out.println(msg);
        Log.v("iapp",msg);
        if(applicationMainQ.alt!=null) {
            if(AppInfoListener.instance != null) AppInfoListener.write(msg);
            else AppInfoListener.show(_APPINFO.context,msg);
        }
    }
    /**
     * The Object form defaults to LENGTH_LONG; the duration form passes the converted int straight
     * to Toast.makeText.
     */
    public void tw(final Object msg) { Toast.makeText(this._APPINFO.context,String.valueOf(msg),Toast.LENGTH_LONG).show();  }
    public void tw(final Object msg, final Object time) { Toast.makeText(this._APPINFO.context,String.valueOf(msg),NumberConvert.toInt(time)).show();  }
    @JavascriptInterface
    public void tw(final String msg, final int duration) {
        Toast.makeText(this._APPINFO.context, msg, duration).show();
    }
    @JavascriptInterface
    public void tw(final String msg) {
        Toast.makeText(this._APPINFO.context, msg, Toast.LENGTH_LONG).show();
    }

    public void uit(final Object runnable) {
        // runnable must be a Runnable or null; other types fail the cast with ClassCastException
        // before anything is posted.
        this._APPINFO.activity.runOnUiThread((Runnable) runnable);
    }
    public void uit(final Runnable runnable) {
        this._APPINFO.activity.runOnUiThread(runnable);
    }
    /**
     * i7.app.sxb(...) Set clipboard text
     * */
    public void sxb(final Object value) {
        ((ClipboardManager) this._APPINFO.context.getSystemService(Activity.CLIPBOARD_SERVICE)).setText(NumberConvert.stringOf(value));
    }
    /**
     * The value is converted with NumberConvert.stringOf before it is set as clipboard text.
     */
    @JavascriptInterface
    public void sxb(final String value) {
        ((ClipboardManager) this._APPINFO.context.getSystemService(Activity.CLIPBOARD_SERVICE)).setText(NumberConvert.stringOf(value));
    }

    /**
     * zlong(...)	数值封装为 long 对象
     */
    public long zlong(final Object number) {
        // Only the exact Strings "true" and "false" map to 1 and 0; a Boolean object is not equal
        // to either String and goes to NumberConvert instead.
        if("true".equals(number)) return 1;
        else if("false".equals(number)) return 0;
        return NumberConvert.toLong(number);
    }
    @JavascriptInterface
    public long zlong(final String number) {
        if("true".equals(number)) return 1;
        else if("false".equals(number)) return 0;
        return NumberConvert.toLong(number);
    }
    /* 数值封装为 int 对象 */
    public int zint(final Object number) {
        if("true".equals(number)) return 1;
        else if("false".equals(number)) return 0;
        return NumberConvert.toInt(number);
    }
    @JavascriptInterface
    public int zint(final String number) {
        if("true".equals(number)) return 1;
        else if("false".equals(number)) return 0;
        return NumberConvert.toInt(number);
    }
    /* 数值封装为 float 对象 */
    public float zfloat(final Object number) {
        if("true".equals(number)) return 1;
        else if("false".equals(number)) return 0;
        return NumberConvert.toFloat(number);
    }
    @JavascriptInterface
    public float zfloat(final String number) {
        if("true".equals(number)) return 1;
        else if("false".equals(number)) return 0;
        return NumberConvert.toFloat(number);
    }

    public double zdouble(final Object number) {
         if("true".equals(number)) return 1;
         else if("false".equals(number)) return 0;
         return NumberConvert.toDouble(number);
    }
    @JavascriptInterface
    public double zdouble(final String number) {
        if("true".equals(number)) return 1;
        else if("false".equals(number)) return 0;
        return NumberConvert.toDouble(number);
    }
    @JavascriptInterface
    public String zstring(final String string) {
        // Delegates the whole conversion, including null handling, to NumberConvert.stringOf.
        return NumberConvert.stringOf(string);
    }
    public String zstring(final Object string) {
        return NumberConvert.stringOf(string);
    }
    @JavascriptInterface
    public String time(final String long_) {
        return formatTime(long_);
    }
    public String time(Object o) {
        return formatTime(o);
    }
    /* A number goes to MathUtil; any other text is used as a date format pattern for the current time */
    private static String formatTime(final Object time) {
        if(time == null) return null;
        String time0 = time.toString();
        try {
            return MathUtil.timeString(NumberConvert.toLong(time0));
        }catch (NumberFormatException e0) {
             java.util.Calendar calendar = java.util.Calendar.getInstance();
             calendar.setTimeInMillis(new java.util.Date().getTime());
             java.util.Formatter formatter = new java.util.Formatter(java.util.Locale.CHINA);
             if(time0.length() == 1) time0 = "%1$t"+time0;
             return formatter.format(time0,calendar).toString();
        }
    }

    /**
     * Null gives 0. A leading "#" parses as #RRGGBB or #AARRGGBB, so "#FF0000" gives -65536.
     * Otherwise the text is parsed as a decimal int, and parse errors propagate to the caller.
     */
    private int color(final String color) {
        if(color == null) return 0;
        else if(color.startsWith("#")) return Color.parseColor(color);
        else return Integer.parseInt(color);
    }
    @JavascriptInterface
    public int zcolor(final String color) { return color(color); }
    /**
     * A null Object gives 0 before color sees it; other values use their toString text.
     */
    public int zcolor(final Object color) { return color == null ? 0 : color(color.toString()); }
}
