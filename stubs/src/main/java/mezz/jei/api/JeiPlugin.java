// Stand-in for the JEI mod's @JeiPlugin annotation (marks a class JEI loads; on Fabric JEI finds plugins through the
// jei_mod_plugin entrypoint, which the host, standing in for JEI, calls).
package mezz.jei.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JeiPlugin {
}
