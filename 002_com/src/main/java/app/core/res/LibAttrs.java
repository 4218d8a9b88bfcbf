package app.core.res;

/**
 * app.res.LibAttrs under the package some views import it from.
 */
public class LibAttrs extends app.res.LibAttrs {
}
