/*
 * Members-injection hook that ActivityC extends to inject MainActivity instances.
 */
package lu.lanlenia;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
