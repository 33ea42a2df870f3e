/*
 * Draws a modal panel with a left sidebar of three tabs (team management, settings and
 * account-sharer whitelist) and handles all of its input itself. Each tab has a build method, run
 * from rebuildWidgets, that records hit rectangles and layout offsets in fields and adds any text
 * inputs. A matching render method paints the tab from the same coordinates. Every frame
 * method_25394 polls the left mouse button through GLFW and hands the state to handleSliderMouse,
 * which edge-detects presses, hit-tests the recorded rectangles and calls TeamClient or ModConfig.
 * Any change to tab, view, scroll or section state must be followed by rebuildWidgets so the
 * recorded regions match what is drawn.
 */
package com.aldelin.screen;

import client.team.ModConfig;
import client.team.TeamClient;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Apart from the text inputs, every button is only a rectangle drawn by drawThemedButton and
 * hit-tested in handleSliderMouse against coordinates that the build methods recorded. Moving a
 * control therefore means changing its builder, its render code and, where the click code
 * recomputes positions, that too.
 */
public class AldeLinScreen extends class_437 {

    /**
     * Selects which builder rebuildWidgets runs and which render method method_25394 calls; only
     * the sidebar hit test in handleSliderMouse changes it.
     */
    enum Tab { TEAM, CONFIG, WHITELIST }

    // ── Layout ────────────────────────────────────────────────────────────────
    private static final int SIDEBAR_W   = 120;
    private static final int PANEL_W     = 320;
    /**
     * 440 px combined width, used to centre sidebar plus panel horizontally on screen.
     */
    private static final int TOTAL_W     = SIDEBAR_W + PANEL_W;
    private static final int PANEL_H     = 340;
    /**
     * 320 with the chat section closed and 352 with it open; recomputed in both method_25426 and
     * rebuildWidgets because toggling chat changes the height and therefore panelTop.
     */
    private       int        currentPanelH = PANEL_H - 20; // updated in init()

    // ── Colors ────────────────────────────────────────────────────────────────
    private static final int ORANGE      = 0xFFFFAA00;
    private static final int ORANGE2     = 0xFFFF8800;
    private static final int DARK        = 0xFF0A0A0A;
    private static final int PANEL       = 0xFF111111;
    private static final int SIDEBAR     = 0xFF0D0D0D;
    private static final int SIDEBAR_BTN_ACTIVE = 0xFF1C1C1C; // slightly lighter
    private static final int GRAY        = 0xFF777777;
    private static final int GOLD        = 0xFFFFD700;
    /**
     * Vertical pitch of member rows; the self row, the striped rows and the per-member button
     * regions all step by this amount.
     */
    private static final int ROW_H       = 22;
    /**
     * Caps visible non-self member rows; the same value clamps scrollOffset in buildTeamInTeam and
     * method_25401 and sizes the range counter in renderTeamMain.
     */
    private static final int MAX_VISIBLE_MEMBERS = 6;
    /**
     * Slider row height, shared by renderConfigContent and sliderRowY so the drawn tracks and the
     * press hit bands line up.
     */
    private static final int ROW_H_CFG   = 30;
    /**
     * Sidebar button height; drawSidebarButton and the sidebar hit test in handleSliderMouse both
     * use it with a 2 px gap between buttons.
     */
    private static final int SB_BTN_H    = 28;

    private       Tab    activeTab       = Tab.TEAM;
    private final TeamClient team        = TeamClient.getInstance();

    // ── Team tab state ────────────────────────────────────────────────────────
    enum TeamView { MAIN, CREATE_PASSWORD, INVITE_IGN, CONFIRM_LEAVE, PENDING_INVITE }
    /**
     * Set by team-tab clicks and by method_25426 when an invite is stored, and reset to MAIN after
     * every action.
     */
    private TeamView teamView    = TeamView.MAIN;
    /**
     * Shown at the bottom of the team tab while non-empty; only a sent invite sets it, so it
     * persists until the screen object is recreated.
     */
    private String   statusMessage = "";
    /**
     * Index into the filtered non-self member list of the first row shown; clamped to size minus
     * 6, never below zero.
     */
    private int      scrollOffset = 0;

    // ── Config tab state ──────────────────────────────────────────────────────
    private final ModConfig   cfg             = ModConfig.getInstance();

    /**
     * Holds a COLOR_NAMES entry or "coordColor" while the floating picker is open, null otherwise.
     * While it is non-null the next config-tab press goes to the picker branch, which either
     * applies a palette colour or simply closes the picker.
     */
    private String  editingColor     = null;
    /**
     * Top-left corner of the floating picker, computed when a swatch or the coord colour row is
     * clicked and clamped to stay on screen.
     */
    private int     colorPickerX, colorPickerY;
    /**
     * Stays set while the button is held, so the drag continues even when the cursor leaves the
     * track.
     */
    private int                  draggingSlider = -1; // index of slider being dragged, -1=none
    // Cached slider geometry — set by buildConfigTab(), used directly by handleSliderMouse()
    private int sliderBaseX, sliderTrackW;
    // Dynamic section Y positions — set in buildConfigTab(), used by the click handler
    private int rcPingHeaderY, rcChatHeaderY;
    /**
     * Swatch grid origin and column width (77 px, half of the 154 px column), used by the swatch
     * hit test.
     */
    private int rcSwatchBaseY, rcSwatchColW;
    /**
     * Y positions of the coord colour and bold rows; meaningful only while chatSectionOpen is
     * true.
     */
    private int rcCoordRowY, rcBoldRowY;
    /**
     * Y of the Reset Colors bar; meaningful only while colorSectionOpen is true.
     */
    private int rcResetY;
    /**
     * Right-column x start and the 154 px width used as the horizontal extent of right-column hit
     * tests.
     */
    private int rcRx, rcHalf;

    /**
     * Array order is grid order (index = row*2 + col), and getColorValue and setColorValue switch
     * on these exact strings, so renaming one means changing both switches.
     */
    private static final String[] COLOR_NAMES = {"IGN", "Distance", "HP Full", "HP Half", "HP Low"};

    /**
     * 36 RGB entries fill the 6x6 picker grid; alpha is OR'd in when drawn and is never stored in
     * the chosen value.
     */
    private static final int[] PALETTE = {
        0xFFFFFF, 0xAAAAAA, 0x888888, 0x555555, 0x222222, 0x000000,
        0xFF5555, 0xFF8800, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF,
        0xFF0000, 0xFF6600, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF,
        0xAA0000, 0xAA5500, 0xAAAA00, 0x00AA00, 0x00AAAA, 0x0000AA,
        0x550000, 0x553300, 0x555500, 0x005500, 0x005555, 0x000055,
        0xFFCCCC, 0xFFEECC, 0xFFFFCC, 0xCCFFCC, 0xCCFFFF, 0xCCCCFF
    };

    /**
     * Set only by team-view builders that need text entry, and nulled by rebuildWidgets before
     * they run, so a non-null value always belongs to the current view.
     */
    private class_342 inputField;
    /**
     * Style codes for drawThemedButton; values outside 1 to 4 fall to the grey default.
     */
    private static final int        BTN_NORMAL  = 0;
    private static final int        BTN_PRIMARY = 1;
    private static final int        BTN_DANGER  = 2;
    private static final int        BTN_SUCCESS = 3;
    private static final int        BTN_MUTED   = 4; // greyed/unhighlighted state
    /**
     * Toggled by Show/Hide and forced false by Reset; while false the code box shows a row of
     * bullet glyphs.
     */
    private boolean  friendCodeVisible = false;
    /**
     * While true, buildConfigTab and renderConfigContent insert the swatch grid and reset bar
     * below the Ping Colors header, pushing the Chat header down.
     */
    private boolean  colorSectionOpen  = false;
    /**
     * While true the panel is 32 px taller and the coord colour and bold rows are laid out under
     * the Chat header.
     */
    private boolean  chatSectionOpen   = false;
    /**
     * A new instance is created on every whitelist build, so anything typed is replaced whenever
     * rebuildWidgets runs on that tab.
     */
    private class_342 friendCodeInput;
    /**
     * Index of the first whitelist entry shown; at most six entries are visible.
     */
    private int wlScrollOffset = 0;
    /**
     * Makes the first whitelist build call team.requestWhitelist and later builds skip it for the
     * life of this screen instance.
     */
    private boolean wlListRequested = false;
    // ── Layout ────────────────────────────────────────────────────────────────
    private int panelLeft;
    private int panelTop;
    private int sideLeft;
    private final class_437 parent;

    /**
     * The screen title is the literal "AldeLin"; parent is only stored.
     */
    public AldeLinScreen(class_437 parent) {
        super(class_2561.method_43470("AldeLin"));
        this.parent = parent;
    }

    /**
     * Derives the layout from the screen's width and height fields, then registers rebuildWidgets
     * as TeamClient's update listener and builds the active tab.
     */
    @Override
    protected void method_25426() {
        // Panel is taller when chat section is open
        currentPanelH = PANEL_H - 20 + (chatSectionOpen ? 32 : 0); // 320 base
        // Width 854 gives 427 - 220 + 120 = 327, so the sidebar spans 207 to 327 and the panel 327
        // to 647.
        panelLeft = this.field_22789 / 2 - (TOTAL_W / 2) + SIDEBAR_W;
        panelTop  = this.field_22790 / 2 - currentPanelH / 2;
        sideLeft  = panelLeft - SIDEBAR_W;

        // If team already has a pending invite stored, show it
        if (team.getInviteCode() != null && !team.hasTeam()) {
            teamView = TeamView.PENDING_INVITE;
        }

        // Lets TeamClient trigger rebuildWidgets itself, so hit regions and button states can be
        // recomputed from fresh team data without any click.
        TeamClient.getInstance().setUpdateListener(this::rebuildWidgets);
        rebuildWidgets();
    }

    @Override
    public void method_25432() {
        // Clears the listener set in method_25426 so TeamClient stops calling rebuildWidgets on
        // this screen.
        TeamClient.getInstance().setUpdateListener(null);
        super.method_25432();
    }

    /**
     * Recomputes layout first because every builder reads panelLeft, panelTop and currentPanelH;
     * chat toggling changes the height between calls.
     */
    private void rebuildWidgets() {
        currentPanelH = PANEL_H - 20 + (chatSectionOpen ? 32 : 0);
        panelLeft = this.field_22789 / 2 - (TOTAL_W / 2) + SIDEBAR_W;
        panelTop  = this.field_22790 / 2 - currentPanelH / 2;
        sideLeft  = panelLeft - SIDEBAR_W;
        // Runs before any builder adds a widget; inputField is nulled next so that only a widget
        // the current builder creates is seen by click code and by buildTeamPendingInvite.
        method_37067();
        inputField = null;

        if (activeTab == Tab.TEAM) {
            buildTeamTab();
        } else if (activeTab == Tab.CONFIG) {
            buildConfigTab();
        } else {
            buildWhitelistTab();
        }
    }

    // ── TEAM TAB ──────────────────────────────────────────────────────────────

    private void buildTeamTab() {
        // MAIN is the default branch, and its layout depends on live team state, so a team being
        // created or left only changes the layout on the next rebuild.
        switch (teamView) {
            case CREATE_PASSWORD -> buildTeamCreatePassword();
            case INVITE_IGN      -> buildTeamInviteIGN();
            case CONFIRM_LEAVE   -> buildTeamConfirmLeave();
            case PENDING_INVITE  -> buildTeamPendingInvite();
            default -> {
                if (!team.hasTeam()) buildTeamNoTeam();
                else                 buildTeamInTeam();
            }
        }
    }

    /**
     * One region with action 0, a 120 by 20 Create Team button centred 155 px below the panel top.
     */
    private void buildTeamNoTeam() {
        teamClickRegions.clear();
        int cx = panelLeft + PANEL_W / 2;
        teamClickRegions.add(new int[]{ cx - 60, panelTop + 155, 120, 20, 0 });
    }

    /**
     * Password input limited to 32 characters; Create (action 1) and Back (action 2) are each 86
     * px wide with an 8 px gap, together matching the 180 px input width.
     */
    private void buildTeamCreatePassword() {
        teamClickRegions.clear();
        int cx = panelLeft + PANEL_W / 2;
        inputField = new class_342(field_22793, cx - 90, panelTop + 155, 180, 20, class_2561.method_43470("Password"));
        inputField.method_1880(32);
        inputField.method_47404(class_2561.method_43470("Team password (optional)..."));
        method_37063(inputField);
        teamClickRegions.add(new int[]{ cx - 90, panelTop + 183, 86, 20, 1 });
        teamClickRegions.add(new int[]{ cx + 4,  panelTop + 183, 86, 20, 2 });
    }

    /**
     * Username input limited to 16 characters; Send Invite (118 px, action 3) plus Back (58 px,
     * action 2) and a 4 px gap span 180 px.
     */
    private void buildTeamInviteIGN() {
        teamClickRegions.clear();
        int cx = panelLeft + PANEL_W / 2;
        inputField = new class_342(field_22793, cx - 90, panelTop + 155, 180, 20, class_2561.method_43470("IGN"));
        inputField.method_1880(16);
        inputField.method_47404(class_2561.method_43470("Player username..."));
        method_37063(inputField);
        teamClickRegions.add(new int[]{ cx - 90, panelTop + 183, 118, 20, 3 });
        teamClickRegions.add(new int[]{ cx + 32, panelTop + 183, 58,  20, 2 });
    }

    /**
     * The confirm button carries action 5 (disband) for an owner and 4 (leave) for anyone else;
     * Cancel is action 2.
     */
    private void buildTeamConfirmLeave() {
        teamClickRegions.clear();
        int cx = panelLeft + PANEL_W / 2;
        boolean isOwner = "owner".equals(team.getMyRole());
        teamClickRegions.add(new int[]{ cx - 95, panelTop + 185, 90, 20, isOwner ? 5 : 4 });
        teamClickRegions.add(new int[]{ cx + 5,  panelTop + 185, 90, 20, 2 });
    }

    /**
     * The password input appears when the invite needs a password or the last join failed, so the
     * player can retype; Accept is action 6 and Decline action 7.
     */
    private void buildTeamPendingInvite() {
        teamClickRegions.clear();
        int cx = panelLeft + PANEL_W / 2;

        String err = team.getJoinError();
        if (team.hasInvitePassword() || err != null) {
            // Always show the field when there's an error so user can retype
            inputField = new class_342(field_22793, cx - 90, panelTop + 170, 180, 20, class_2561.method_43470("Password"));
            inputField.method_1880(32);
            inputField.method_47404(class_2561.method_43470("Team password..."));
            method_37063(inputField);
        }
        // With an input present the buttons move from 170 to 198 px below the panel top to clear
        // the 20 px input at 170.
        int btnY = panelTop + (inputField != null ? 198 : 170);
        teamClickRegions.add(new int[]{ cx - 95, btnY,      90, 20, 6 });
        teamClickRegions.add(new int[]{ cx + 5,  btnY,      90, 20, 7 });
    }

    /**
     * Regions here have six elements; the sixth is the member's index in the filtered non-self
     * list, which click handling uses to find the username.
     */
    private void buildTeamInTeam() {
        teamClickRegions.clear();
        var members  = team.getMembers();
        boolean isMod = "owner".equals(team.getMyRole()) || "trusted".equals(team.getMyRole());
        boolean isOwner = "owner".equals(team.getMyRole());

        // Exclude self from the members list
        var visibleMembers = members.stream().filter(m -> !m.username.equals(team.getDisplayName())).collect(Collectors.toList());
        // Nine visible members give maxScroll 3; if members leave, a larger offset is pulled back
        // here before any row is built.
        int maxScroll = Math.max(0, visibleMembers.size() - MAX_VISIBLE_MEMBERS);
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // Non-self rows start one row below the self row at panelTop + 76, at panelTop + 98.
        int rowY  = panelTop + 76 + ROW_H;  // start below self-row
        int start = scrollOffset;
        int end   = Math.min(visibleMembers.size(), scrollOffset + MAX_VISIBLE_MEMBERS);

        // Buttons are laid right to left from this edge (panelLeft + 308) in 50 px slots with 6 px
        // gaps: Mute at rx - 52, Kick at rx - 108, Trust at rx - 164.
        int rx = panelLeft + PANEL_W - 12;

        for (int i = start; i < end; i++) {
            var m  = visibleMembers.get(i);
            int bw = 50;
            boolean highlighted = team.isHighlighted(m.username);

            // Every non-self row gets the Mute/Unmute toggle (action 10).
            teamClickRegions.add(new int[]{ rx - bw - 2, rowY, bw, 16, 10, i });

            // Kick (action 11) is offered to owners and trusted members, but never against an
            // owner row.
            if (isMod && !"owner".equals(m.role))
                teamClickRegions.add(new int[]{ rx - bw*2 - 8, rowY, bw, 16, 11, i });
            // Trust/Demote (action 12) exists only for the owner; both labels lead to the same
            // team.promote call.
            if (isOwner)
                teamClickRegions.add(new int[]{ rx - bw*3 - 14, rowY, bw, 16, 12, i });

            rowY += ROW_H;
        }

        // Invite Player (action 8) sits bottom left, 40 px above the panel bottom, and is shown
        // only to owners and trusted members.
        if (isMod)
            teamClickRegions.add(new int[]{ panelLeft + 10, panelTop + currentPanelH - 40, 120, 20, 8 });
        // Owner: Disband (action 5). Non-owner: Leave (action 9)
        teamClickRegions.add(new int[]{ panelLeft + PANEL_W - 100, panelTop + currentPanelH - 40, 88, 20, isOwner ? 5 : 9 });
    }

    // ── CONFIG TAB ────────────────────────────────────────────────────────────

    private void buildConfigTab() {
        // 2-column layout: left=sliders, right=sections
        int LW      = 154;   // left column width (within panel)
        int lx      = panelLeft + 6;      // left column x start
        // Right column starts 4 px past the panel midline, at panelLeft + 164.
        int rx      = panelLeft + PANEL_W / 2 + 4; // right column x start

        // Left col: sliders (ROW_H_CFG each, nothing below)
        // Cache slider geometry for handleSliderMouse
        sliderBaseX = lx + 4;
        sliderTrackW = LW - 8;

        // Right col: sections stacked
        // Each section: 18px header, then rows
        int ry = panelTop + 44;

        rcRx     = rx;
        // Right-column hit width is the 154 px left-column width, not the actual right-column
        // width.
        rcHalf   = LW;
        // ── Ping Colors ──────────────────────────────────────────────────────
        rcPingHeaderY  = ry;            ry += 18;
        if (colorSectionOpen) {
            rcSwatchBaseY  = ry;
            rcSwatchColW   = LW / 2;
            // 5 swatches: 3 rows of 2 (last cell empty), 42px per row
            int swatchRowH = 42;
            // Three 42 px swatch rows plus 4 px put the reset bar 130 px below the swatch origin.
            int resetColorY = rcSwatchBaseY + 3 * swatchRowH + 4;
            rcResetY = resetColorY;
            // buildPaletteButtons is empty; the palette is only drawn and hit-tested by
            // coordinates.
            if (editingColor != null) buildPaletteButtons();
            // Reset bar height 16 plus 8 px spacing before the Chat header.
            ry = resetColorY + 16 + 8;
        }

        // ── Chat ─────────────────────────────────────────────────────────────
        ry += 2;
        rcChatHeaderY = ry; ry += 18;
        if (chatSectionOpen) {
            // Coord row takes 18 px plus a 2 px gap, so the bold row is 20 px lower.
            rcCoordRowY = ry; ry += 20;
            rcBoldRowY  = ry;
        }
    }

    /**
     * Called only while a colour is being edited; it adds nothing.
     */
    private void buildPaletteButtons() {
        // Drawn dynamically in render — no action buttons needed
    }

    /**
     * Bounds are inclusive on all four edges, unlike the half-open tests used in
     * handleSliderMouse.
     */
    private boolean isIn(double mx, double my, int x1, int y1, int x2, int y2) {
        return mx >= x1 && mx <= x2 && my >= y1 && my <= y2;
    }

    /**
     * Records every whitelist button rectangle in fields and recreates the friend-code input;
     * renderWhitelistContent draws at these same fields.
     */
    private void buildWhitelistTab() {
        wlRemoveRegions.clear();
        // Computed at build time, so the Copy button appears only on the first rebuild after both
        // Show is on and a code has arrived.
        wlCopyVisible = friendCodeVisible && team.getFriendCode() != null;
        // Pre-compute all interactive region coords for mouseClicked
        int splitX = panelLeft + PANEL_W / 2;
        // Reset button: left col
        wlResetX = panelLeft + 16; wlResetY = panelTop + 75; wlResetW = 70; wlResetH = 18;
        // Show/Copy row
        wlShowX = panelLeft + 16;  wlShowY = panelTop + 100; wlShowW = 60;  wlShowH = 18;
        wlCopyX = panelLeft + 82;  wlCopyY = panelTop + 100; wlCopyW = 52;  wlCopyH = 18;
        // Whitelist list
        var wlList = team.getWhitelist();
        // The list is read before the request is sent, so the first build can see an empty list
        // until TeamClient delivers one.
        if (!wlListRequested) { wlListRequested = true; team.requestWhitelist(); }
        // Whitelist list remove regions
        int listY = panelTop + 170;
        int maxVis = 6;
        // The remove button's right edge is 2 px left of rx, so its x is splitX - 32, drawn at 16
        // by 13 px.
        int rx = splitX - 14, bw = 16, bh = 13;
        int lEnd = Math.min(wlList.size(), wlScrollOffset + maxVis);
        for (int i = wlScrollOffset; i < lEnd; i++) {
            // Rows step 16 px from the scroll offset; with offset 2 the entry at index 3 is on
            // screen row 1, at listY + 16.
            int ey = listY + (i - wlScrollOffset) * 16;
            // The fifth element is the absolute list index, read back by the remove-click handler.
            wlRemoveRegions.add(new int[]{ rx - bw - 2, ey, bw, bh, i });
        }
        // Friend code input: right col
        friendCodeInput = new class_342(field_22793, splitX + 10, panelTop + 100, 130, 18, class_2561.method_43470("Friend code..."));
        friendCodeInput.method_1880(24);
        friendCodeInput.method_47404(class_2561.method_43470("Paste friend code..."));
        method_37063(friendCodeInput);
        // Whitelist button: right col
        wlWhitelistX = splitX + 10; wlWhitelistY = panelTop + 124; wlWhitelistW = 130; wlWhitelistH = 18;
    }

    /**
     * Paints a flat button: dark fill, 1 px border, 2 px accent bar in the style colour and a
     * centred label.
     */
    private void drawThemedButton(class_332 ctx, String label, int x, int y, int w, int h, int type) {
        // type: 0=normal(grey), 1=primary(orange), 2=danger(red), 3=success(green), 4=muted
        int bgColor = 0xFF101010, borderColor = 0xFF252525, textColor, accentColor;
        switch (type) {
            case BTN_PRIMARY -> { accentColor = ORANGE; textColor = ORANGE; }
            case BTN_DANGER  -> { accentColor = 0xFFCC2222; textColor = 0xFFFF5555; }
            case BTN_SUCCESS -> { accentColor = 0xFF228822; textColor = 0xFF55FF55; }
            case BTN_MUTED   -> { accentColor = 0xFF444444; textColor = GRAY; }
            default -> { accentColor = 0xFF333333; textColor = 0xFFAAAAAA; }
        }
        // Background
        ctx.method_25294(x, y, x+w, y+h, bgColor);
        // Border
        ctx.method_25294(x, y, x+w, y+1, borderColor);
        ctx.method_25294(x, y+h-1, x+w, y+h, borderColor);
        ctx.method_25294(x, y, x+1, y+h, borderColor);
        ctx.method_25294(x+w-1, y, x+w, y+h, borderColor);
        // Left accent bar
        ctx.method_25294(x, y, x+2, y+h, accentColor);
        // Centered label
        int tw = field_22793.method_1727(label);
        // Centres an 8 px text line; a 20 px button puts the label 6 px down.
        int labelY = y + (h - 8) / 2;
        // Adds 1 px to the centred x, shifting the label slightly right of the 2 px accent bar.
        ctx.method_27535(field_22793, class_2561.method_43470(label), x + (w - tw) / 2 + 1, labelY, textColor);
    }

    /**
     * Each entry is {x, y, width, height, action} plus, for member rows, the member index.
     * Actions: 0 create team, 1 create, 2 back or cancel, 3 send invite, 4 leave, 5 disband, 6
     * accept, 7 decline, 8 open invite, 9 open leave confirm, 10 mute, 11 kick, 12 trust or
     * demote.
     */
    private final List<int[]> teamClickRegions = new ArrayList<>();

    // Whitelist tab hit regions
    private int wlResetX, wlResetY, wlResetW, wlResetH;
    private int wlShowX, wlShowY, wlShowW, wlShowH;
    private int wlCopyX, wlCopyY, wlCopyW, wlCopyH;
    private int wlWhitelistX, wlWhitelistY, wlWhitelistW, wlWhitelistH;
    private final List<int[]> wlRemoveRegions = new ArrayList<>();
    /**
     * Also decides whether the Copy button is drawn and whether clicks on its rectangle count.
     */
    private boolean wlCopyVisible = false;

    /**
     * Fills the full 120 px sidebar width; the active tab gets a 3 px orange strip and a lighter
     * fill, inactive ones a 1 px grey strip.
     */
    private void drawSidebarButton(class_332 ctx, String label, Tab tab, int y) {
        boolean active = activeTab == tab;
        int bg     = active ? SIDEBAR_BTN_ACTIVE : SIDEBAR;
        int text   = active ? ORANGE : 0xFF888888;

        ctx.method_25294(sideLeft, y, panelLeft, y + SB_BTN_H, bg);
        ctx.method_25294(sideLeft, y + SB_BTN_H - 1, panelLeft, y + SB_BTN_H, 0xFF1A1A1A); // subtle bottom border

        // Active accent strip on left
        if (active) {
            ctx.method_25294(sideLeft, y, sideLeft + 3, y + SB_BTN_H, ORANGE);
        } else {
            ctx.method_25294(sideLeft, y, sideLeft + 1, y + SB_BTN_H, 0xFF2A2A2A);
        }

        // 28 px button and 8 px text centre the label 10 px down.
        ctx.method_27535(field_22793, class_2561.method_43470(label), sideLeft + 12, y + (SB_BTN_H - 8) / 2, text);
    }

    /**
     * Input runs first so a click's effect shows in the same frame; the panel is then painted back
     * to front with the picker last.
     */
    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // ── Manual mouse state — checked directly, ignores vanilla click system ─
        {
            // Button state is polled from GLFW rather than taken from click callbacks;
            // handleSliderMouse compares it with the previous frame to find presses.
            long window = class_310.method_1551().method_22683().method_4490();
            boolean mouseDown = GLFW.glfwGetMouseButton(window,
                GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
            handleSliderMouse(mouseX, mouseY, mouseDown);
        }

        // Full-screen dim
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);

        // Outer border
        ctx.method_25294(sideLeft - 1, panelTop - 1, panelLeft + PANEL_W + 1, panelTop + currentPanelH + 1, 0xFF000000);
        ctx.method_25294(sideLeft, panelTop - 1, panelLeft + PANEL_W, panelTop,           ORANGE); // top orange accent
        ctx.method_25294(sideLeft, panelTop, panelLeft, panelTop + currentPanelH,          SIDEBAR);
        ctx.method_25294(sideLeft, panelTop, panelLeft, panelTop + 52,              PANEL);
        ctx.method_25294(sideLeft, panelTop + 51, panelLeft, panelTop + 52,         0xFF1A1A1A); // sidebar header divider

        // Logo
        ctx.method_27535(field_22793, class_2561.method_43470("\u00a76\u00a7lAldeLin"), sideLeft + 8, panelTop + 10, ORANGE);
        // The subtitle is drawn at 0.8 scale; push and pop keep the transform from reaching later
        // drawing.
        ctx.method_51448().pushMatrix();
        ctx.method_51448().translate(sideLeft + 8, panelTop + 22);
        ctx.method_51448().scale(0.8f, 0.8f);
        ctx.method_27535(field_22793, class_2561.method_43470("\u00a77discord.gg/example"), 0, 0, 0xFF666666);
        ctx.method_51448().popMatrix();

        // Sidebar buttons
        int bY = panelTop + 58;
        int teamY   = bY;           bY += SB_BTN_H + 2;
        int configY = bY;           bY += SB_BTN_H + 2;
        int wlY     = bY;
        drawSidebarButton(ctx, "Team",         Tab.TEAM,      teamY);
        drawSidebarButton(ctx, "Settings",     Tab.CONFIG,    configY);
        drawSidebarButton(ctx, "Acc Sharers",  Tab.WHITELIST, wlY);

        // ── Content panel divider ─────────────────────────────────────────────
        ctx.method_25294(panelLeft - 1, panelTop, panelLeft, panelTop + currentPanelH, 0xFF1E1E1E); // divider line
        // Content background is filled after the divider column, which lies outside its left edge.
        ctx.method_25294(panelLeft, panelTop, panelLeft + PANEL_W, panelTop + currentPanelH, DARK);

        // ── Content header ────────────────────────────────────────────────────
        ctx.method_25294(panelLeft, panelTop, panelLeft + PANEL_W, panelTop + 36, PANEL);
        ctx.method_25294(panelLeft, panelTop + 35, panelLeft + PANEL_W, panelTop + 36, 0xFF1A1A1A);

        if (activeTab == Tab.TEAM) {
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a7lTeam"), panelLeft + 12, panelTop + 12, ORANGE);
            String connMsg = team.isConnected() ? "\u00a7aOnline" : "\u00a7cOffline";
            // The connection label is right-aligned 24 px from the panel's right edge using its
            // measured width.
            ctx.method_27535(field_22793, class_2561.method_43470(connMsg), panelLeft + PANEL_W - field_22793.method_1727(connMsg) - 24, panelTop + 14, 0xFFFFFFFF);
            renderTeamContent(ctx, mouseX, mouseY);
        } else if (activeTab == Tab.CONFIG) {
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a7lSettings"), panelLeft + 12, panelTop + 12, ORANGE);
            renderConfigContent(ctx, mouseX, mouseY, delta);
        } else {
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a7lAccount Sharers"), panelLeft + 12, panelTop + 12, ORANGE);
            renderWhitelistContent(ctx, mouseX, mouseY);
        }

        // Runs after the panel is painted, so whatever the superclass draws appears above the
        // panel.
        super.method_25394(ctx, mouseX, mouseY, delta);

        // Floating color picker drawn over everything else
        if (activeTab == Tab.CONFIG && editingColor != null) {
            drawColorPicker(ctx, mouseX, mouseY);
        }
    }

    // ── TEAM CONTENT RENDERING ────────────────────────────────────────────────

    private void renderTeamContent(class_332 ctx, int mouseX, int mouseY) {
        switch (teamView) {
            case CREATE_PASSWORD -> {
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a7lCreate Team"), panelLeft + PANEL_W / 2 - 40, panelTop + 115, 0xFFFFFFFF);
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a77Set a team password (optional)"), panelLeft + PANEL_W / 2 - 72, panelTop + 133, GRAY);
                // Manually render clickable button stub for region type 1 and 2
                for (int[] r : teamClickRegions) {
                    if (r[4] == 1) drawThemedButton(ctx, "Create", r[0], r[1], r[2], r[3], BTN_PRIMARY);
                    if (r[4] == 2) drawThemedButton(ctx, "Back",   r[0], r[1], r[2], r[3], BTN_NORMAL);
                }
            }
            case INVITE_IGN -> {
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a7lInvite Player"), panelLeft + PANEL_W / 2 - 44, panelTop + 115, 0xFFFFFFFF);
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a77Enter their Minecraft username"), panelLeft + PANEL_W / 2 - 74, panelTop + 133, GRAY);
                for (int[] r : teamClickRegions) {
                    if (r[4] == 3) drawThemedButton(ctx, "Send Invite", r[0], r[1], r[2], r[3], BTN_PRIMARY);
                    if (r[4] == 2) drawThemedButton(ctx, "Back",        r[0], r[1], r[2], r[3], BTN_NORMAL);
                }
            }
            case CONFIRM_LEAVE -> {
                boolean isOwner = "owner".equals(team.getMyRole());
                String confirmTitle = "\u00a7l" + (isOwner ? "Disband Team?" : "Leave Team?");
                // Title is centred using its measured width, including the formatting prefix.
                ctx.method_27535(field_22793, class_2561.method_43470(confirmTitle), panelLeft + PANEL_W / 2 - field_22793.method_1727(confirmTitle) / 2, panelTop + 145, 0xFFFFFFFF);
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a77Are you sure?"), panelLeft + PANEL_W / 2 - 28, panelTop + 163, GRAY);
                for (int[] r : teamClickRegions) {
                    // Actions 4 and 5 share the red style; the label depends on whether the player
                    // is the owner.
                    if (r[4] == 4 || r[4] == 5) drawThemedButton(ctx, isOwner ? "Disband" : "Confirm", r[0], r[1], r[2], r[3], BTN_DANGER);
                    if (r[4] == 2) drawThemedButton(ctx, "Cancel", r[0], r[1], r[2], r[3], BTN_NORMAL);
                }
            }
            case PENDING_INVITE -> {
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a76\u00a7lTeam Invite!"), panelLeft + PANEL_W / 2 - 44, panelTop + 115, GOLD);
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a77You have been invited to a team"), panelLeft + PANEL_W / 2 - 76, panelTop + 133, GRAY);
                if (team.hasInvitePassword())
                    ctx.method_27535(field_22793, class_2561.method_43470("\u00a77This team requires a password"), panelLeft + PANEL_W / 2 - 72, panelTop + 149, GRAY);
                // Show join error — computed fresh each frame from current state
                String joinErr = team.getJoinError();
                // Centred by the width of the bare error text, without the colour prefix.
                if (joinErr != null) ctx.method_27535(field_22793, class_2561.method_43470("\u00a7c" + joinErr), panelLeft + PANEL_W / 2 - field_22793.method_1727(joinErr) / 2, panelTop + 152, 0xFFFF5555);
                for (int[] r : teamClickRegions) {
                    if (r[4] == 6) drawThemedButton(ctx, "Accept",  r[0], r[1], r[2], r[3], BTN_SUCCESS);
                    if (r[4] == 7) drawThemedButton(ctx, "Decline", r[0], r[1], r[2], r[3], BTN_DANGER);
                }
            }
            default -> renderTeamMain(ctx);
        }

        // Status message at bottom
        if (!statusMessage.isEmpty()) {
            // Placed 16 px above the panel bottom in every team view.
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a77" + statusMessage), panelLeft + PANEL_W / 2 - field_22793.method_1727(statusMessage) / 2, panelTop + currentPanelH - 16, GRAY);
        }
    }

    /**
     * Draws the no-team notice or the code line, self row, scrolled member rows and bottom
     * buttons, matching positions recorded by buildTeamInTeam.
     */
    private void renderTeamMain(class_332 ctx) {
        if (!team.hasTeam()) {
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a77Not in a team"), panelLeft + PANEL_W / 2 - 40, panelTop + 120, GRAY);
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a77Ask an owner or trusted user to invite you"), panelLeft + PANEL_W / 2 - 100, panelTop + 136, GRAY);
            // Every region gets the Create Team label because the no-team builder makes exactly
            // one.
            for (int[] r : teamClickRegions) drawThemedButton(ctx, "Create Team", r[0], r[1], r[2], r[3], BTN_PRIMARY);
            return;
        }

        String codeStr = "Code: \u00a7e" + team.getTeamCode();
        // Appends the lock suffix only when the team has a password.
        String lockStr = team.hasTeamPassword() ? " \u00a77[\uD83D\uDD12]" : "";
        ctx.method_27535(field_22793, class_2561.method_43470(codeStr + lockStr), panelLeft + 12, panelTop + 44, 0xFFFFFFFF);

        ctx.method_27535(field_22793, class_2561.method_43470("\u00a77Members:"), panelLeft + 12, panelTop + 62, GRAY);

        var members      = team.getMembers();

        var visibleMembers = members.stream().filter(m -> !m.username.equals(team.getDisplayName())).collect(Collectors.toList());
        // The range counter appears only when scrolling is possible; nine members at offset 2 show
        // 3-8/9.
        if (visibleMembers.size() > MAX_VISIBLE_MEMBERS) {
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a77\u25b2\u25bc " + (scrollOffset+1) + "-"
                + Math.min(visibleMembers.size(), scrollOffset+MAX_VISIBLE_MEMBERS) + "/" + visibleMembers.size()),
                panelLeft + PANEL_W - 70, panelTop + 62, GRAY);
        }

        boolean isMod   = "owner".equals(team.getMyRole()) || "trusted".equals(team.getMyRole());
        boolean isOwner = "owner".equals(team.getMyRole());

        // Self row y; rowY is advanced by one row only if a member matches the display name.
        int rowY = panelTop + 76;
        // Self row
        for (var m : members) {
            if (!m.username.equals(team.getDisplayName())) continue;
            int tc = "owner".equals(m.role) ? GOLD : "trusted".equals(m.role) ? 0xFF55FFFF : 0xFFFFFFFF;
            String nameStr = "\u00a7a\u25cf " + m.username + (("owner".equals(m.role)) ? " \u00a76[Owner]" : ("trusted".equals(m.role)) ? " \u00a7b[Trusted]" : "") + " \u00a77(you)";
            ctx.method_27535(field_22793, class_2561.method_43470(nameStr), panelLeft + 12, rowY + 3, tc);
            rowY += ROW_H;
            break;
        }

        // Same start and end as buildTeamInTeam, so drawn rows and recorded regions cover the same
        // indices.
        int start = scrollOffset, end = Math.min(visibleMembers.size(), scrollOffset + MAX_VISIBLE_MEMBERS);
        // Stripe backgrounds for non-self rows
        for (int si = start; si < end; si++) {
            // Stripe shade follows the list index's parity, not the screen row, so stripes shift
            // as the list scrolls.
            int sr = rowY + (si - start) * ROW_H;
            ctx.method_25294(panelLeft + 8, sr - 1, panelLeft + PANEL_W - 8, sr + ROW_H - 1,
                (si % 2 == 0) ? 0xFF0C0C0C : 0xFF0A0A0A);
        }
        for (int i = start; i < end; i++) {
            var m  = visibleMembers.get(i);
            int ey = rowY + (i - start) * ROW_H;
            int nc = "owner".equals(m.role)   ? GOLD
                   : "trusted".equals(m.role) ? 0xFF55FFFF : 0xFFFFFFFF;
            String statusDot = (m.online ? "\u00a7a\u25cf " : "\u00a78\u25cf ");
            String suffix = "owner".equals(m.role) ? " \u00a76[Owner]" : "trusted".equals(m.role) ? " \u00a7b[Trusted]" : "";
            ctx.method_27535(field_22793, class_2561.method_43470(statusDot + m.username + suffix),
                panelLeft + 12, ey + 4, nc);

            for (var r : teamClickRegions) {
                // A region belongs to this row when its y equals the row y, or when its member
                // index equals i and its y falls inside the row.
                if (r[1] != ey && !(r.length > 5 && r[5] == i && r[1] >= ey && r[1] < ey + ROW_H)) continue;
                if (r[4] == 10) { // Mute/Unmute
                    boolean hi = team.isHighlighted(m.username);
                    // Highlighted members show Unmute in the muted style; the label is recomputed
                    // each frame from team state.
                    drawThemedButton(ctx, hi ? "Unmute" : "Mute", r[0], r[1], r[2], r[3], hi ? BTN_MUTED : BTN_NORMAL);
                } else if (r[4] == 11) { // Kick
                    drawThemedButton(ctx, "Kick", r[0], r[1], r[2], r[3], BTN_DANGER);
                } else if (r[4] == 12) { // Trust/Demote — only shown to owner
                    boolean isTrusted = "trusted".equals(m.role);
                    drawThemedButton(ctx, isTrusted ? "Demote" : "Trust", r[0], r[1], r[2], r[3], isTrusted ? BTN_NORMAL : BTN_SUCCESS);
                }
            }
        }

        // Separator line above bottom buttons
        ctx.method_25294(panelLeft + 8, panelTop + currentPanelH - 48, panelLeft + PANEL_W - 8, panelTop + currentPanelH - 47, 0xFF1E1E1E);

        // Actions 8 and 9 are only created for the bottom row; action 5 is also checked against
        // the bottom y.
        for (var r : teamClickRegions) {
            if      (r[4] == 8) drawThemedButton(ctx, "Invite Player", r[0], r[1], r[2], r[3], BTN_PRIMARY);
            else if (r[4] == 9) drawThemedButton(ctx, "Leave",         r[0], r[1], r[2], r[3], BTN_DANGER);
            else if (r[4] == 5 && r[1] == panelTop + currentPanelH - 40)
                                drawThemedButton(ctx, "Disband",         r[0], r[1], r[2], r[3], BTN_DANGER);
        }
    }

    // ── CONFIG CONTENT ────────────────────────────────────────────────────────

    private void renderConfigContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        int LW      = 154;
        int lx      = panelLeft + 6;
        int rx      = panelLeft + PANEL_W / 2 + 4;
        int rowH    = ROW_H_CFG;
        int sliderY = panelTop + 44;
        int ry      = panelTop + 44;

        // Column divider
        ctx.method_25294(panelLeft + PANEL_W / 2, panelTop + 44, panelLeft + PANEL_W / 2 + 1, panelTop + currentPanelH - 10, 0xFF1E1E1E);

        // ── Left column: sliders ──────────────────────────────────────────────
        int trackLeft  = panelLeft + 6 + 4;
        int trackW     = LW - 8;   // full left column inner width
        int trackH     = 4;
        int thumbW     = 6;
        int thumbH     = 12;

        // Maps each setting to 0..1 over its slider range: text scale 0.5–3.0, lifetime 1–60 s,
        // hold 100–1000 ms, volume 0–3. A scale of 1.75 gives 0.5.
        float[] sliderVals = {
            (cfg.getTextScale()          - 0.5f)        / (3.0f - 0.5f),
            (cfg.getPingLifetimeSeconds()- 1f)           / (60f  - 1f),
            (cfg.getHoldTimeMs()         - 100f)         / (1000f - 100f),
            (cfg.getPingSoundVolume()    / 3.0f)
        };
        // Volume is shown as value times 100, so 1.5 reads 150%.
        String[] sliderVis    = {
            String.format("%.1fx", cfg.getTextScale()),
            cfg.getPingLifetimeSeconds() + "s",
            cfg.getHoldTimeMs()   + "ms",
            Math.round(cfg.getPingSoundVolume() * 100) + "%"
        };
        String[] sliderLabels = { "Text Size", "Duration", "Hold Time", "Volume" };

        // Four fixed rows; the count matches the arrays above and the press loop in
        // handleSliderMouse.
        for (int si = 0; si < 4; si++) {
            int rowY     = sliderY + si * rowH;
            float filled = sliderVals[si];

            // Row bg
            ctx.method_25294(panelLeft,         rowY, panelLeft+PANEL_W/2, rowY+rowH,    0xFF0C0C0C);
            ctx.method_25294(panelLeft, rowY+rowH-1, panelLeft+PANEL_W/2, rowY+rowH,   0xFF1A1A1A);
            ctx.method_25294(panelLeft, rowY+4, panelLeft+3, rowY+rowH-4, ORANGE);

            // Label (left) + value (right) — same row
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a76" + sliderLabels[si]), lx + 5, rowY + 3, ORANGE2);
            int visW     = field_22793.method_1727(sliderVis[si]);
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a7f" + sliderVis[si]),
                trackLeft + trackW - visW, rowY + 3, 0xFFCCCCCC);

            // Track — bottom of row
            int trackY = rowY + rowH - 11;
            ctx.method_25294(trackLeft, trackY, trackLeft + trackW, trackY + trackH, 0xFF222222);
            ctx.method_25294(trackLeft, trackY, trackLeft + (int)(filled*trackW), trackY + trackH, ORANGE);
            // Thumb centred on the fill end but clamped inside the track: 0 puts it at trackLeft,
            // 1 at trackLeft + 140.
            int thumbX = Math.max(trackLeft, Math.min(trackLeft+trackW-thumbW,
                trackLeft + (int)(filled*trackW) - thumbW/2));
            // 12 px thumb centred on the 4 px track starts 4 px above it; the following line adds
            // a 1 px highlight on its top.
            ctx.method_25294(thumbX, trackY - (thumbH-trackH)/2, thumbX+thumbW, trackY-(thumbH-trackH)/2+thumbH, ORANGE);
            ctx.method_25294(thumbX, trackY-(thumbH-trackH)/2, thumbX+thumbW, trackY-(thumbH-trackH)/2+1, 0xFFFFCC44);
        }

        // ── Right column: sections ────────────────────────────────────────────
        ctx.method_25294(panelLeft + PANEL_W / 2 + 1, panelTop + 44, panelLeft+PANEL_W, panelTop+currentPanelH-10, DARK);

        // Ping Colors header
        {
            int hy = ry;
            ctx.method_25294(rx-2, hy-1, panelLeft+PANEL_W, hy+17, PANEL);
            ctx.method_25294(rx-2, hy-1, rx+3, hy+17, ORANGE);
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a76" + (colorSectionOpen?"\u25bc ":"\u25b6 ") + "Ping Colors"), rx+7, hy+4, ORANGE2);
            ry += 18;
        }
        // Grid layout here must match rcSwatchBaseY, rcSwatchColW and rcResetY recorded in
        // buildConfigTab.
        if (colorSectionOpen) {
            int swatchRowH = 42;
            int halfW      = LW / 2;
            for (int i = 0; i < COLOR_NAMES.length; i++) {
                // Index 4 gives column 0 and row 2, leaving the right cell of the last row empty.
                int col = i % 2, row = i / 2;
                int cx  = rx + col * halfW + halfW / 2;
                int cellY = ry + row * swatchRowH;
                ctx.method_25294(rx + col*halfW,         cellY, rx + (col+1)*halfW, cellY+swatchRowH, 0xFF0D0D0D);
                ctx.method_25294(rx + col*halfW, cellY+swatchRowH-1, rx+(col+1)*halfW, cellY+swatchRowH, 0xFF1E1E1E);
                if (col == 0) ctx.method_25294(rx+halfW, cellY, rx+halfW+1, cellY+swatchRowH, 0xFF1A1A1A);
                // Label centered at top of cell
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a77" + COLOR_NAMES[i]),
                    cx - field_22793.method_1727(COLOR_NAMES[i])/2, cellY+5, 0xFF999999);
                // Color swatch centered below label
                int prevSize = 28;
                int prevX = cx - prevSize/2, prevY = cellY+16;
                int color = getColorValue(COLOR_NAMES[i]);
                boolean active = COLOR_NAMES[i].equals(editingColor);
                // Swatches are 28 by 10 px (prevSize minus 18) with a 2 px frame, orange when that
                // colour is being edited.
                ctx.method_25294(prevX-2, prevY-2, prevX+prevSize+2, prevY+prevSize-18+2, active ? ORANGE : 0xFF252525);
                // Config colours are stored as RGB; opaque alpha is forced before drawing.
                ctx.method_25294(prevX, prevY, prevX+prevSize, prevY+prevSize-18, 0xFF000000 | (color & 0xFFFFFF));
                ctx.method_27535(field_22793, class_2561.method_43470(active?"\u00a76\u270e":"\u00a78\u270e"),
                    cx-3, prevY+prevSize-18+3, active?ORANGE:0xFF444444);
            }
            int resetColorY = ry + 3*swatchRowH + 4;
            ctx.method_25294(rx-2, resetColorY, panelLeft+PANEL_W, resetColorY+16, 0xFF0E0E0E);
            ctx.method_25294(rx-2, resetColorY, rx+3, resetColorY+16, 0xFF2A2A2A);
            String resetStr = "\u21ba  Reset Colors";
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a77" + resetStr), rx+LW/2-field_22793.method_1727(resetStr)/2, resetColorY+4, 0xFF666666);
            // Darkens the panel while a ping colour is being edited, beneath the picker drawn
            // later in method_25394.
            if (editingColor != null)
                ctx.method_25294(panelLeft, panelTop, panelLeft+PANEL_W, panelTop+currentPanelH, 0xAA000000);
            // Same advance as buildConfigTab, which keeps the Chat header at the y the click code
            // expects.
            ry = resetColorY + 16 + 8;
        }

        // Chat header
        {
            // 2 px gap before the Chat header, also mirrored in buildConfigTab.
            ry += 2;
            ctx.method_25294(rx-2, ry-1, panelLeft+PANEL_W, ry+17, PANEL);
            ctx.method_25294(rx-2, ry-1, rx+3, ry+17, ORANGE);
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a76" + (chatSectionOpen?"\u25bc ":"\u25b6 ") + "Chat"), rx+7, ry+4, ORANGE2);
            ry += 18;
        }
        if (chatSectionOpen) {
            int coordColor = cfg.getChatCoordColor();
            // The coord row reuses editingColor with the key "coordColor".
            boolean editingCoord = "coordColor".equals(editingColor);
            {
                ctx.method_25294(rx-2, ry, panelLeft+PANEL_W, ry+18, 0xFF0D0D0D);
                ctx.method_25294(rx-2, ry, rx+3, ry+18, editingCoord ? ORANGE : 0xFF2A2A2A);
                ctx.method_25294(rx+7-1, ry+4-1, rx+7+14, ry+4+11, editingCoord ? ORANGE : 0xFF333333);
                ctx.method_25294(rx+7, ry+4, rx+7+13, ry+4+10, 0xFF000000 | (coordColor & 0xFFFFFF));
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a77Coord Color  " + (editingCoord?"\u00a76\u270e":"\u00a78\u270e")),
                    rx+7+17, ry+5, 0xFF999999);
                // 18 px row plus 2 px gap, matching the 20 px step to rcBoldRowY.
                ry += 18 + 2;
            }
            {
                ctx.method_25294(rx-2, ry, panelLeft+PANEL_W, ry+18, 0xFF0D0D0D);
                ctx.method_25294(rx-2, ry, rx+3, ry+18, 0xFF2A2A2A);
                boolean bold = cfg.isChatCoordBold();
                ctx.method_27535(field_22793, class_2561.method_43470("\u00a77Bold:  " + (bold?"\u00a7aON":"\u00a7cOFF")),
                    rx+7, ry+5, 0xFF999999);
            }

            // The same dim overlay as for ping colours, but only while the coord colour is being
            // edited.
            if (editingCoord)
                ctx.method_25294(panelLeft, panelTop, panelLeft+PANEL_W, panelTop+currentPanelH, 0xAA000000);
        }
    }

    /**
     * 6 columns of 14 px cells with 1 px gaps and a 3 px inset give a 96 by 96 box, the size the
     * placement code assumes.
     */
    private void drawColorPicker(class_332 ctx, int mouseX, int mouseY) {
        int cellSize = 14, gap = 1;
        int cols = 6, rows = 6;
        int pw = cols * (cellSize + gap) + 6;
        int ph = rows * (cellSize + gap) + 6;

        ctx.method_25294(colorPickerX - 1, colorPickerY - 1, colorPickerX + pw + 1, colorPickerY + ph + 1, ORANGE);
        ctx.method_25294(colorPickerX, colorPickerY, colorPickerX + pw, colorPickerY + ph, PANEL);

        for (int i = 0; i < PALETTE.length; i++) {
            int col = i % cols, row = i / cols;
            int cx = colorPickerX + 3 + col * (cellSize + gap);
            int cy = colorPickerY + 3 + row * (cellSize + gap);
            // Hover uses half-open bounds, so a cell's right and bottom edge pixels belong to the
            // gap.
            boolean hov = mouseX >= cx && mouseX < cx + cellSize && mouseY >= cy && mouseY < cy + cellSize;
            if (hov) ctx.method_25294(cx-1, cy-1, cx+cellSize+1, cy+cellSize+1, 0xFFFFFFFF);
            ctx.method_25294(cx, cy, cx + cellSize, cy + cellSize, 0xFF000000 | PALETTE[i]);
        }
    }

    // ── WHITELIST CONTENT ─────────────────────────────────────────────────────

    private void renderWhitelistContent(class_332 ctx, int mouseX, int mouseY) {
        int splitX = panelLeft + PANEL_W / 2;
        // Divider between the two halves
        ctx.method_25294(splitX, panelTop + 44, splitX + 1, panelTop + currentPanelH - 10, 0xFF1E1E1E);

        // ── LEFT half: Give a code + whitelist list ───────────────────────────
        ctx.method_27535(field_22793, class_2561.method_43470("\u00a76Your Code"), panelLeft + 16, panelTop + 48, ORANGE);
        // Description scaled down to fit the narrow column
        drawScaledText(ctx, "\u00a77Give this to anyone logging into your account", panelLeft + 16, panelTop + 60, splitX - panelLeft - 24, GRAY);

        // Reset + Show/Copy row
        drawThemedButton(ctx, "\u21ba  Reset",      wlResetX, wlResetY, wlResetW, wlResetH, BTN_NORMAL);
        drawThemedButton(ctx, friendCodeVisible ? "Hide" : "Show", wlShowX, wlShowY, wlShowW, wlShowH, BTN_NORMAL);
        if (wlCopyVisible)
            drawThemedButton(ctx, "\u29c9 Copy", wlCopyX, wlCopyY, wlCopyW, wlCopyH, BTN_NORMAL);

        // Code display box
        int bx = panelLeft + 16, by = panelTop + 126, bw = splitX - panelLeft - 32, bh = 20;
        ctx.method_25294(bx-1, by-1, bx+bw+1, by+bh+1, 0xFF252525);
        ctx.method_25294(bx, by, bx+bw, by+bh, 0xFF0D0D0D);
        ctx.method_25294(bx-1, by-1, bx+1, by+bh+1, ORANGE);
        // Three states: code shown, Show pressed but no code yet, or hidden.
        if (friendCodeVisible && team.getFriendCode() != null) {
            String code = team.getFriendCode();
            int tw = field_22793.method_1727(code);
            ctx.method_27535(field_22793, class_2561.method_43470("\u00a7e" + code), bx + bw/2 - tw/2, by+6, GOLD);
        } else if (friendCodeVisible) {
            ctx.method_27535(field_22793, class_2561.method_43470("\u00A78Loading..."), bx + 6, by + 6, GRAY);
        } else {
            ctx.method_27535(field_22793, class_2561.method_43470("\u00A78\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF"), bx + 6, by + 6, GRAY);
        }

        // Warning placed 4 px under the code box when the player has no team.
        if (!team.hasTeam())
            ctx.method_27535(field_22793, class_2561.method_43470("\u00A7cMust be in a team"), panelLeft + 16, by + bh + 4, 0xFFFF5555);

        // Whitelisted Players header + list
        int listY = panelTop + 156;
        ctx.method_27535(field_22793, class_2561.method_43470("\u00A77Whitelisted:"), panelLeft + 16, listY, GRAY);
        listY += 14;
        var wlList = team.getWhitelist();
        int maxVis = 6;
        int rx = splitX - 14, removeW = 16, removeH = 13;
        if (wlList.isEmpty()) {
            ctx.method_27535(field_22793, class_2561.method_43470("\u00A78None"), panelLeft + 16, listY, GRAY);
        } else {
            // Uses the same six-row window as buildWhitelistTab, so each remove button covers its
            // recorded region.
            int end = Math.min(wlList.size(), wlScrollOffset + maxVis);
            for (int i = wlScrollOffset; i < end; i++) {
                int ey = listY + (i - wlScrollOffset) * 16;
                int wlBg = (i % 2 == 0) ? 0xFF0C0C0C : 0xFF0A0A0A;
                ctx.method_25294(panelLeft + 12, ey - 1, rx, ey + 14, wlBg);
                ctx.method_27535(field_22793, class_2561.method_43470("\u00A77" + wlList.get(i).username), panelLeft + 16, ey + 3, 0xFF999999);
                drawThemedButton(ctx, "\u2715", rx - removeW - 2, ey, removeW, removeH, BTN_DANGER);
            }
            // The scroll hint sits just below the sixth row slot.
            if (wlList.size() > maxVis)
                ctx.method_27535(field_22793, class_2561.method_43470("\u00A78\u25B2\u25BC scroll"), panelLeft + 16, listY + maxVis * 16 + 2, GRAY);
        }

        // ── RIGHT half: Use a code ────────────────────────────────────────────
        ctx.method_27535(field_22793, class_2561.method_43470("\u00a76Use a Code"), splitX + 14, panelTop + 48, ORANGE);
        drawScaledText(ctx, "\u00a77Logging into someone's account? Paste their code:", splitX + 14, panelTop + 60, 136, GRAY);
        // Status
        String status = team.getStatusMessage();
        if (status != null)
            ctx.method_27535(field_22793, class_2561.method_43470(status), splitX + 14, panelTop + 148, 0xFFFFFFFF);
        drawThemedButton(ctx, "Whitelist", wlWhitelistX, wlWhitelistY, wlWhitelistW, wlWhitelistH, BTN_PRIMARY);
    }

    /**
     * Draws text unscaled if it fits, otherwise shrinks it uniformly: a 300 px line with maxW 120
     * gets scale 0.4, and its height shrinks too.
     */
    private void drawScaledText(class_332 ctx, String text, int x, int y, int maxW, int color) {
        int fullW = field_22793.method_27525(class_2561.method_43470(text));
        if (fullW <= maxW) {
            ctx.method_27535(field_22793, class_2561.method_43470(text), x, y, color);
        } else {
            // Scale down using a transform
            float scale = (float) maxW / fullW;
            ctx.method_51448().pushMatrix();
            ctx.method_51448().translate(x, y);
            ctx.method_51448().scale(scale, scale);
            ctx.method_27535(field_22793, class_2561.method_43470(text), 0, 0, color);
            ctx.method_51448().popMatrix();
        }
    }

    // ── MOUSE INPUT ───────────────────────────────────────────────────────────

    // ── Slider geometry helpers ───────────────────────────────────────────────
    // sliderBaseX / sliderTrackW set in buildConfigTab, used by handleSliderMouse
    private int sliderRowY(int si) { return panelTop + 44 + si * ROW_H_CFG; }

    /** Set slider value from raw x pct 0.0-1.0, respecting step rounding */
    private void applySliderPct(int si, float pct) {
        // Clamping here lets pctFromMouseX return values outside 0..1 while dragging past either
        // end of the track.
        pct = Math.max(0f, Math.min(1f, pct));
        switch (si) {
            case 0 -> {
                // pct 0.5 gives 1.75, rounded to one decimal as 1.8.
                float raw = 0.5f + pct * (3.0f - 0.5f);
                cfg.setTextScale(Math.round(raw * 10f) / 10f);
            }
            // pct 0.5 gives 30.5, rounded to 31 seconds.
            case 1 -> cfg.setPingLifetimeSeconds(Math.round(1 + pct * (60 - 1)));
            // Snaps to 50 ms steps: pct 0.5 gives 550; pct 0.52 gives 568, 11.36 steps, rounded to
            // 550.
            case 2 -> cfg.setHoldTimeMs((int)(Math.round((100 + pct * (1000-100)) / 50.0) * 50L));
            // Steps of 0.1 from 0 to 3; pct 0.5 gives 1.5.
            case 3 -> cfg.setPingSoundVolume(Math.round(pct * 30f) / 10f);
        }
    }

    /** Returns normalized 0.0-1.0 position within slider track for a given mouse X */
    private float pctFromMouseX(int mouseX) {
        // Not clamped; with trackW 146 a cursor 73 px right of sliderBaseX gives 0.5, and
        // positions left of the track give negatives.
        return (float)(mouseX - sliderBaseX) / sliderTrackW;
    }

    // prevMouseDown: track mouse state ourselves since we bypass vanilla
    private boolean prevMouseDown = false;

    /**
     * Handles all clicks on the screen: sidebar, team tab, whitelist tab, colour picker, then
     * config controls, in that order. Press-only handlers act when mouseDown is true and
     * prevMouseDown false; each one that handles a click updates prevMouseDown and returns.
     */
    private void handleSliderMouse(int mx, int my, boolean mouseDown) {
        // ── Sidebar buttons ────────────────────────────────────────────────────
        if (mouseDown && !prevMouseDown) {
            int bw = SIDEBAR_W;
            int bh = SB_BTN_H;
            int bx = sideLeft;
            // Same three y values as method_25394's sidebar layout: panelTop + 58, + 88, + 118.
            int by1 = panelTop+58, by2 = by1+bh+2, by3 = by2+bh+2;
            // Bounds include bx + bw, one pixel past the sidebar into the panel's left edge.
            if (mx>=bx && mx<=bx+bw) {
                if (my>=by1&&my<by1+bh) { activeTab=Tab.TEAM;      rebuildWidgets(); prevMouseDown=mouseDown; return; }
                if (my>=by2&&my<by2+bh) { activeTab=Tab.CONFIG;    rebuildWidgets(); prevMouseDown=mouseDown; return; }
                if (my>=by3&&my<by3+bh) { activeTab=Tab.WHITELIST; rebuildWidgets(); prevMouseDown=mouseDown; return; }
            }
        }

        // ── Team tab clicks ───────────────────────────────────────────────────
        if (activeTab == Tab.TEAM && mouseDown && !prevMouseDown) {
            // Get the filtered (non-self) member list — must match what buildTeamInTeam used
            var allMembers = team.getMembers();
            var visMembers = allMembers.stream()
                .filter(m -> !m.username.equals(team.getDisplayName()))
                .collect(Collectors.toList());

            // Only the first region under the cursor acts; a press on empty space falls through to
            // the later checks.
            for (int[] r : teamClickRegions) {
                // Half-open test: a region at x 100 and width 50 accepts x 100 to 149.
                if (mx < r[0] || mx >= r[0]+r[2] || my < r[1] || my >= r[1]+r[3]) continue;
                switch (r[4]) {
                    case 0 -> { teamView = TeamView.CREATE_PASSWORD; rebuildWidgets(); }
                    case 1 -> {
                        // An empty input sends a null password.
                        String pwd = inputField != null && !inputField.method_1882().isEmpty()
                            ? inputField.method_1882() : null;
                        team.createTeam(pwd);
                        teamView = TeamView.MAIN; rebuildWidgets();
                    }
                    case 2 -> { teamView = TeamView.MAIN; rebuildWidgets(); }
                    case 3 -> {
                        // Empty input sends nothing but still returns to MAIN; the status text
                        // records the trimmed name.
                        if (inputField != null && !inputField.method_1882().isEmpty()) {
                            team.invitePlayer(inputField.method_1882().trim());
                            statusMessage = "Invite sent to " + inputField.method_1882().trim();
                        }
                        teamView = TeamView.MAIN; rebuildWidgets();
                    }
                    // Leave is reached only through the confirm view's action 4.
                    case 4 -> { team.leaveTeam(); teamView = TeamView.MAIN; rebuildWidgets(); }
                    // Action 5 comes from the confirm view for owners and also from the bottom
                    // Disband region on the main view.
                    case 5 -> { team.disbandTeam(); teamView = TeamView.MAIN; rebuildWidgets(); }
                    case 6 -> {
                        // The stored join error is cleared before accepting, so any error shown
                        // afterwards comes from this attempt.
                        team.clearJoinError();
                        String pwd = inputField != null && !inputField.method_1882().isEmpty()
                            ? inputField.method_1882() : null;
                        team.acceptInvite(pwd);
                        teamView = TeamView.MAIN; rebuildWidgets();
                    }
                    case 7 -> { team.clearJoinError(); team.declineInvite(); teamView = TeamView.MAIN; rebuildWidgets(); }
                    case 8 -> { teamView = TeamView.INVITE_IGN; rebuildWidgets(); }
                    case 9  -> { teamView = TeamView.CONFIRM_LEAVE; rebuildWidgets(); }
                    case 10 -> {
                        // The index was recorded at build time; checking it against the freshly
                        // filtered list skips presses on members who have since left.
                        if (r.length > 5 && r[5] < visMembers.size()) {
                            team.toggleHighlight(visMembers.get(r[5]).username);
                            rebuildWidgets();
                        }
                    }
                    case 11 -> {
                        if (r.length > 5 && r[5] < visMembers.size())
                            team.kick(visMembers.get(r[5]).username);
                    }
                    case 12 -> {
                        if (r.length > 5 && r[5] < visMembers.size())
                            team.promote(visMembers.get(r[5]).username);
                    }
                }
                // Reached only by a press that hit a region.
                prevMouseDown = mouseDown;
                return;
            }
        }

        // ── Whitelist tab clicks ──────────────────────────────────────────────
        if (activeTab == Tab.WHITELIST && mouseDown && !prevMouseDown) {
            // Fetched once for the remove-button check at the end.
            var wlList = team.getWhitelist();
            // Reset button
            if (mx >= wlResetX && mx < wlResetX+wlResetW && my >= wlResetY && my < wlResetY+wlResetH) {
                // Resetting also hides the code, so the next Show requests a fresh one.
                team.resetFriendCode(); friendCodeVisible = false; rebuildWidgets();
                prevMouseDown = mouseDown; return;
            }
            // Show/Hide button
            if (mx >= wlShowX && mx < wlShowX+wlShowW && my >= wlShowY && my < wlShowY+wlShowH) {
                // Requests the code only on the first reveal when none is cached.
                if (!friendCodeVisible && team.getFriendCode() == null) team.requestFriendCode();
                friendCodeVisible = !friendCodeVisible; rebuildWidgets();
                prevMouseDown = mouseDown; return;
            }
            // Copy button
            if (wlCopyVisible && mx >= wlCopyX && mx < wlCopyX+wlCopyW && my >= wlCopyY && my < wlCopyY+wlCopyH) {
                // Only active while wlCopyVisible, which was true only when a friend code existed
                // at the last build.
                class_310.method_1551().field_1774.method_1455(team.getFriendCode());
                prevMouseDown = mouseDown; return;
            }
            // Whitelist player button
            if (mx >= wlWhitelistX && mx < wlWhitelistX+wlWhitelistW && my >= wlWhitelistY && my < wlWhitelistY+wlWhitelistH) {
                if (friendCodeInput != null && !friendCodeInput.method_1882().isEmpty()) {
                    // Code is trimmed and upper-cased before sending; the input is then cleared
                    // and rebuilt.
                    team.useFriendCode(friendCodeInput.method_1882().trim().toUpperCase());
                    friendCodeInput.method_1852("");
                    rebuildWidgets();
                }
                prevMouseDown = mouseDown; return;
            }
            // Remove whitelist entry
            for (int[] r : wlRemoveRegions) {
                if (mx >= r[0] && mx < r[0]+r[2] && my >= r[1] && my < r[1]+r[3]) {
                    int idx = r[4];
                    // Index checked against the current list because entries may have been removed
                    // since the build.
                    if (idx < wlList.size()) {
                        team.removeWhitelisted(wlList.get(idx).friendId);
                        // Clamp scroll so we never scroll past the end of the list
                        wlScrollOffset = Math.max(0, wlScrollOffset - 1);
                        rebuildWidgets();
                    }
                    prevMouseDown = mouseDown; return;
                }
            }
        }

        // ── Color picker ──────────────────────────────────────────────────────
        if (activeTab == Tab.CONFIG && editingColor != null && mouseDown && !prevMouseDown) {
            int cellSize = 14, cols = 6;
            int pw = cols * (cellSize+1) + 6, ph = 6*(cellSize+1) + 6;
            if (mx >= colorPickerX && mx < colorPickerX+pw && my >= colorPickerY && my < colorPickerY+ph) {
                // Cell pitch is 15 px after a 3 px inset: a press 38 px right of colorPickerX
                // gives (38 - 3) / 15 = 2.
                int col = (mx - colorPickerX - 3) / (cellSize+1);
                int row = (my - colorPickerY - 3) / (cellSize+1);
                int idx  = row * cols + col;
                // Presses in the right margin give column 6 and are rejected here, falling through
                // to the plain close below.
                if (col < cols && idx >= 0 && idx < PALETTE.length) {
                    setColorValue(editingColor, PALETTE[idx]);
                    editingColor = null;
                    prevMouseDown = mouseDown; rebuildWidgets(); return;
                }
            }
            // A press outside the palette closes the picker without changing any colour.
            prevMouseDown = mouseDown; editingColor = null; rebuildWidgets(); return;
        }

        // ── Config sliders ────────────────────────────────────────────────────
        if (activeTab == Tab.CONFIG && editingColor == null) {
            // Release always ends any drag and otherwise does nothing.
            if (!mouseDown) {
                draggingSlider = -1;
                prevMouseDown = mouseDown;
                return;
            }
            // Detect new slider press (edge only)
            if (!prevMouseDown) {
                for (int si = 0; si < 4; si++) {
                    int rowY   = sliderRowY(si);
                    int trackY = rowY + ROW_H_CFG - 11;
                    // The hit band runs from 4 px above the track to 10 px below it, wider than
                    // the drawn 4 px track.
                    if (mx >= sliderBaseX && mx <= sliderBaseX + sliderTrackW
                            && my >= trackY - 4 && my <= trackY + 10) {
                        draggingSlider = si;
                        break;
                    }
                }
                // Check section header + swatch + chat row clicks
                if (draggingSlider < 0) {
                    // Header hits are 14px tall (from hy - 1 to hy + 12), while the drawn bar is
                    // 18px.
                    // Ping Colors header toggle
                    if (mx >= rcRx-2 && mx <= rcRx+rcHalf && my >= rcPingHeaderY-1 && my < rcPingHeaderY+13) {
                        colorSectionOpen = !colorSectionOpen;
                        editingColor = null;
                        rebuildWidgets();

                    // Chat header toggle
                    } else if (mx >= rcRx-2 && mx <= rcRx+rcHalf && my >= rcChatHeaderY-1 && my < rcChatHeaderY+13) {
                        chatSectionOpen = !chatSectionOpen;
                        rebuildWidgets();

                    // Swatch click
                    } else if (colorSectionOpen && my >= rcSwatchBaseY && my < rcSwatchBaseY + 3*42) {
                        // Column is picked by which half of the column mx falls in, and row by
                        // 42px bands. Cell 5 of the 3x2 grid is empty, so swatch < 5 skips it.
                        int col = (mx >= rcRx + rcSwatchColW) ? 1 : 0;
                        int row = (my - rcSwatchBaseY) / 42;
                        int swatch = row*2 + col;
                        if (swatch < 5) {
                            // Swatch column centre and a y 14 px into the cell, used only to place
                            // the picker.
                            int cx = rcRx + col*rcSwatchColW + rcSwatchColW/2;
                            int swatchY = rcSwatchBaseY + row*42 + 14;
                            if (COLOR_NAMES[swatch].equals(editingColor)) { editingColor = null; }
                            else {
                                editingColor = COLOR_NAMES[swatch];
                                // 96 matches the box drawColorPicker draws; the picker opens above
                                // the swatch and drops below it when it would cover the content
                                // header.
                                int pw = 96, ph = 96;
                                // Right edge kept 4 px inside the screen first, then left edge
                                // kept 4 px inside the panel, so the panel bound wins if both
                                // cannot be met.
                                colorPickerX = Math.min(cx - pw/2, this.field_22789-pw-4);
                                colorPickerX = Math.max(panelLeft+4, colorPickerX);
                                colorPickerY = swatchY - ph - 4;
                                if (colorPickerY < panelTop+36) colorPickerY = swatchY + 15;
                            }
                            rebuildWidgets();
                        }

                    // Reset colors button
                    } else if (colorSectionOpen && my >= rcResetY && my < rcResetY + 16
                            && mx >= rcRx-2 && mx <= rcRx+rcHalf) {
                        // Resets the colour settings in ModConfig; the grid redraws from the new
                        // values.
                        cfg.resetColors();
                        rebuildWidgets();

                    // Chat coord color row click
                    } else if (chatSectionOpen && my >= rcCoordRowY && my < rcCoordRowY + 18
                            && mx >= rcRx && mx <= rcRx+rcHalf) {
                        if ("coordColor".equals(editingColor)) {
                            editingColor = null;
                        } else {
                            editingColor = "coordColor";
                            int pw = 96, ph = 96;
                            // Picker centred on a point a quarter of the column width into the
                            // row, rcRx + 38.
                            int cxClick = rcRx + rcHalf/4;
                            colorPickerX = Math.min(cxClick - pw/2, this.field_22789-pw-4);
                            colorPickerX = Math.max(panelLeft+4, colorPickerX);
                            colorPickerY = rcCoordRowY - ph - 4;
                            // Falls back to 20 px below the row top when the picker would overlap
                            // the content header.
                            if (colorPickerY < panelTop+36) colorPickerY = rcCoordRowY + 20;
                        }
                        rebuildWidgets();

                    // Bold toggle row click
                    } else if (chatSectionOpen && my >= rcBoldRowY && my < rcBoldRowY + 18
                            && mx >= rcRx && mx <= rcRx+rcHalf) {
                        // Flips bold; the row label is read from config each frame.
                        cfg.setChatCoordBold(!cfg.isChatCoordBold());
                        rebuildWidgets();
                    }
                }
            }
            // Drag in progress
            if (draggingSlider >= 0)
                applySliderPct(draggingSlider, pctFromMouseX(mx));

            prevMouseDown = mouseDown;
            return;
        }
        // Other tabs, or presses no handler took, just record the button state.
        draggingSlider = -1;
        prevMouseDown = mouseDown;
    }

    // ── HELPERS ───────────────────────────────────────────────────────────────

    @Override
    public boolean method_25401(double mx, double my, double hAmount, double vAmount) {
        if (activeTab == Tab.WHITELIST) {
            int maxS = Math.max(0, team.getWhitelist().size() - 6);
            // With 10 entries the maximum offset is 4; the cast truncates, so a step of 0.5 moves
            // nothing.
            wlScrollOffset = Math.max(0, Math.min(maxS, wlScrollOffset - (int)vAmount));
            rebuildWidgets();
            return true;
        }
        // Member scrolling applies only on the main in-team view; other cases go to the
        // superclass.
        if (activeTab == Tab.TEAM && team.hasTeam() && teamView == TeamView.MAIN) {
            var vis = team.getMembers().stream()
                .filter(m -> !m.username.equals(team.getDisplayName()))
                .collect(Collectors.toList());
            // Same filter and clamp as buildTeamInTeam, so the offset stays valid for the rows it
            // builds.
            scrollOffset = Math.max(0, Math.min(Math.max(0, vis.size() - MAX_VISIBLE_MEMBERS), scrollOffset - (int)vAmount));
            rebuildWidgets();
            return true;
        }
        return super.method_25401(mx, my, hAmount, vAmount);
    }

    /**
     * Unknown names give white.
     */
    private int getColorValue(String name) {
        return switch (name) {
            case "IGN"      -> cfg.getColorName();
            case "Distance" -> cfg.getColorDistance();
            case "HP Full"  -> cfg.getColorHpFull();
            case "HP Half"  -> cfg.getColorHpHalf();
            case "HP Low"   -> cfg.getColorHpLow();
            case "coordColor" -> cfg.getChatCoordColor();
            default         -> 0xFFFFFF;
        };
    }

    /**
     * Unknown names are ignored and nothing is stored.
     */
    private void setColorValue(String name, int color) {
        switch (name) {
            case "IGN"      -> cfg.setColorName(color);
            case "Distance" -> cfg.setColorDistance(color);
            case "HP Full"  -> cfg.setColorHpFull(color);
            case "HP Half"  -> cfg.setColorHpHalf(color);
            case "HP Low"   -> cfg.setColorHpLow(color);
            case "coordColor" -> cfg.setChatCoordColor(color);
        }
    }

    /**
     * Always returns false for this overridden query.
     */
    @Override
    public boolean method_25421() { return false; }
}
