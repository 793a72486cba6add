/*
 * Members-injection hook that SingletonC extends to inject the application instance.
 */
package lu.lanlenia;

public interface LanleNiaApplication_GeneratedInjector {
  void injectLanleNiaApplication(LanleNiaApplication lanleNiaApplication);
}
