/*
 * Empty final class; it declares no fields, methods or supertypes.
 */
package lu.lanlenia;

public final class LanleNiaApplication_ComponentTreeDeps {}
