package com.ibm.ldap.dsml;

import java.io.PrintStream;

import javax.servlet.http.HttpServlet;

/**
 * The diagnostic, warning and error trace of the DSML classes. Trace is off by default. It is
 * switched on by the system property <code>DSMLTrace</code>, or by the init-param or context-param
 * <code>DSMLTrace</code> of the servlet handed to AssertInitialized, with one of the levels
 * <code>off</code>, <code>error</code>, <code>warning</code> or <code>diagnostic</code>; each level
 * includes the ones before it. Lines go to standard error.
 */
public class DSMLTrace
{
	private static final String PROP_TRACE = "DSMLTrace";

	/** The message is logged on entering the method. */
	public static final int ENTER = 0;
	/** The message is logged on leaving the method. */
	public static final int EXIT = 1;
	/** The method is entered and left within this one message. */
	public static final int BOTH = 2;
	/** The message is logged from within the method. */
	public static final int NONE = 3;

	private static final String[] POINTS = { "ENTER ", "EXIT  ", "BOTH  ", "" };
	private static final String[] LEVELS = { "off", "error", "warning", "diagnostic" };

	private static int m_level = toLevel(System.getProperty(PROP_TRACE));

private static int toLevel(String level)
{
	for (int i = LEVELS.length - 1; i > 0; i--)
		if (LEVELS[i].equalsIgnoreCase(level))
			return i;
	return 0;
}

/**
 * Takes the trace level from the servlet's init-param, else its context-param, where either is
 * set; the level is kept otherwise.
 */
public static void AssertInitialized(HttpServlet servlet)
{
	if (servlet == null  ||  servlet.getServletConfig() == null)
		return;
	String level = servlet.getInitParameter(PROP_TRACE);
	if (level == null)
		level = servlet.getServletContext().getInitParameter(PROP_TRACE);
	if (level != null)
		m_level = toLevel(level.trim());
}

public static boolean isDiagnosticTraceEnabled()
{
	return m_level >= 3;
}

public static boolean isWarningTraceEnabled()
{
	return m_level >= 2;
}

public static boolean isErrorTraceEnabled()
{
	return m_level >= 1;
}

public static void logDiagnostic(int point, String className, String method)
{
	log("DIAG", point, className, method, null);
}

public static void logDiagnostic(int point, String className, String method, String message)
{
	log("DIAG", point, className, method, message);
}

public static void logWarning(int point, String className, String method, String message)
{
	log("WARN", point, className, method, message);
}

public static void logWarning(int point, String className, String method, Throwable t)
{
	log("WARN", point, className, method, String.valueOf(t));
}

public static void logError(int point, String className, String method, String message)
{
	log("ERROR", point, className, method, message);
}

public static void logError(int point, String className, String method, Throwable t)
{
	log("ERROR", point, className, method, String.valueOf(t));
}

private static void log(String kind, int point, String className, String method, String message)
{
	PrintStream out = System.err;
	out.println("[DSML " + kind + "] " + POINTS[point] + className + "." + method + (message == null ? "" : " " + message));
}
}
