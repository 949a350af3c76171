package gz.calrovia.lsecg.logic.webview.base;

/**
 * The parameters of one bridge request, parsed from the page's JSON. A request whose parameters
 * are invalid is answered with a parse error and not carried out.
 */
public abstract class JsEntity {
    public abstract boolean isInvalid();
}
