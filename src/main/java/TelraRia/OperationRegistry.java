/*
 * Looks up an operation name, without regard to case, in a static table of class names. It then
 * loads that class by reflection, builds it with its no-argument constructor and runs it on the
 * request context. A RequestHandler runs through execute; any other class runs through the first
 * public execute, generateReport or loadColumns method that takes one RequestContext. Failures
 * become ApiExceptions: unknown names and classes absent from the build are reported as
 * unsupported, and exceptions thrown by the handler are wrapped.
 */
package TelraRia;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps the operation names the scripts call (rsb:call op="...") to the classes that carry them
 * out. A class is found by name when the operation runs, so an operation whose class is not in
 * the build fails with an error naming it.
 */
public final class OperationRegistry {
  /**
   * The case-insensitive order makes "CORECLEARMETADATACACHE" find the same entry as
   * "coreClearMetadataCache".
   */
  private static final Map<String, String> operations = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  static {
    operations.put("doubleclickfpadoSelect", "TelraRia.GoogleAdsSelectHandler");
    operations.put("doubleclickfpadoTestConnection", "TelraRia.ConnectionTestHandler");
    operations.put("doubleclickfpadoInsert", "TelraRia.InsertStatement");
    operations.put("doubleclickfpadoUpdate", "TelraRia.SoapUpdateCommand");
    operations.put("doubleclickfpadoDelete", "TelraRia.SoapDeleteCommand");
    operations.put("doubleclickfpadoGenerateReport", "TelraRia.ReportDownloader");
    operations.put("doubleclickfpadoExecuteOperation", "TelraRia.ReportSchemaCreator");
    operations.put("doubleclickfpadoOAuth", "TelraRia.OAuthHandler");
    operations.put("doubleclickfpadoListColumns", "TelraRia.ColumnListHandler");
    operations.put("doubleclickfpadoListTables", "TelraRia.TableListHandler");
    // Tables and views are listed by the same handler class.
    operations.put("doubleclickfpadoListViews", "TelraRia.TableListHandler");
    operations.put("coreListIndexes", "TelraRia.IndexListHandler");
    operations.put("coreClearMetadataCache", "TelraRia.MetadataCacheHandler");
    operations.put("coreInstallLicense", "TelraRia.LicenseInstallHandler");
  }

  /** The methods an operation class may run by, besides RequestHandler.execute. */
  private static final String[] ENTRY_POINTS = {"execute", "generateReport", "loadColumns"};

  private OperationRegistry() {
  }

  /** Runs the operation with the context. */
  public static void invoke(String op, RequestContext ctx) throws ApiException {
    String className = operations.get(op);
    if (className == null) {
      throw ApiExceptions.unsupported("The operation {0} is not available.", op);
    }
    invokeClass(op, className, ctx);
  }

  /** Runs the operation class (by name) with the context. */
  static void invokeClass(String op, String className, RequestContext ctx) throws ApiException {
    Object handler;
    try {
      // A fresh instance is built on every call, so no handler object is shared between requests.
      handler = Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ClassNotFoundException | LinkageError e) {
      throw ApiExceptions.unsupported("The operation {0} is not available: its class {1} is not in this build.", op, className);
    } catch (ReflectiveOperationException e) {
      throw ApiExceptions.create("The operation {0} could not be started: {1}", op, ExceptionUtil.getMessage(e));
    }
    try {
      if (handler instanceof RequestHandler) {
        ((RequestHandler)handler).execute(ctx);
        return;
      }
      // The array order decides which method runs when a class has more than one of these.
      for (String name : ENTRY_POINTS) {
        Method m;
        try {
          m = handler.getClass().getMethod(name, RequestContext.class);
        } catch (NoSuchMethodException e) {
          continue;
        }
        m.invoke(handler, ctx);
        return;
      }
      throw ApiExceptions.unsupported("The operation {0} is not available: {1} has no entry point.", op, className);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof Exception) {
        throw ApiExceptions.wrap((Exception)cause);
      }
      throw (Error)cause;
    } catch (ScalarFunctionException e) {
      throw ApiExceptions.wrap(e);
    } catch (IllegalAccessException e) {
      throw ApiExceptions.create("The operation {0} could not be run: {1}", op, ExceptionUtil.getMessage(e));
    }
  }
}
