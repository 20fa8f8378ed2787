/*
 * Stand-in for outside code (icebucket logging), written from its callers here:
 * logs the version of a class's package, as its jar's manifest gives it.
 */
package icecube.icebucket.logging;

import org.jboss.logging.Logger;

public class Tracking
{
    public static void logVersions(Logger log, Class clazz)
    {
        Package pkg = clazz.getPackage();
        log.info(clazz.getName() + " version: "
                 + (null == pkg ? null : pkg.getImplementationVersion()));
    }
}
