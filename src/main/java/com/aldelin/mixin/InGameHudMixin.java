package com.aldelin.mixin;

import client.team.PingOverlay;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class InGameHudMixin {

    /**
     * Runs at the end of the HUD render method, after the vanilla HUD has been drawn,
     * so the overlay renders on top of it.
     */
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void onRenderTail(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // Only the draw context is passed to the overlay. The tick counter is not used, so the
        // overlay gets no partial-tick value from here.
        PingOverlay.render(context);
    }
}
