// Stand-in for Minecraft's InGameHud: its render runs Fabric API's HUD callbacks, as Fabric API's
// own hook into it does. Mixins into it are not applied here.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    public void method_1753(class_332 context, class_9779 tickCounter) {
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }
}
