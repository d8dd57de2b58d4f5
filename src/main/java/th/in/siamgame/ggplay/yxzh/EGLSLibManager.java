/*
 * Builds the native message handler that MainActivity registers with the helper. The handler
 * passes every command to the base class, and its switch has only the default case, so it adds no
 * behaviour of its own.
 */
package th.in.siamgame.ggplay.yxzh;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMNativeHandler;

public class EGLSLibManager {

    public static final int MESSAGE_EXTRA = 1100;



    public static AGMNativeHandler getAGMNativeHandler() {

        return new AGMNativeHandler() {

            @Override
            public void handleMessage(AGMCommander.AGMCommand agmCmd) {
                super.handleMessage(agmCmd);
                switch (agmCmd.getCommandId()) {

                    default:
                        break;
                }
            }
        };
    }

}
