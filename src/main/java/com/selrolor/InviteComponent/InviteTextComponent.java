/*
 * Builds clickable chat buttons for answering an invitation. Each method passes a localized label
 * through PluginSet.color, parses it as legacy-formatted text, and attaches a click that makes the
 * client run the invite accept or deny command. Hovering shows a localized tooltip. The tooltip is
 * built into its own component array first because HoverEvent SHOW_TEXT takes components rather
 * than a string.
 */
package com.selrolor.InviteComponent;

import com.selrolor.LocaleUtil;
import com.selrolor.PluginSet;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

public class InviteTextComponent {
    public static BaseComponent[] acceptcomponents(){
        BaseComponent[] accept_show = new ComponentBuilder("")
                .appendLegacy(PluginSet.color(LocaleUtil.invite_display_accept_show_text()))
                .create();
        return new ComponentBuilder("")
                .appendLegacy(PluginSet.color(LocaleUtil.invite_display_accept_button()))
                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/playerinv invite accept"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, accept_show))
                .create();
    }
    /**
     * Same layout as acceptcomponents, but with the deny label, deny tooltip and deny command.
     */
    public static BaseComponent[] denycomponents(){
        BaseComponent[] deny_show = new ComponentBuilder("")
                .appendLegacy(PluginSet.color(LocaleUtil.invite_display_deny_show_text()))
                .create();
        return new ComponentBuilder("")
                .appendLegacy(PluginSet.color(LocaleUtil.invite_display_deny_button()))
                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/playerinv invite deny"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, deny_show))
                .create();
    }

}
