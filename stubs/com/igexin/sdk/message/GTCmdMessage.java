package com.igexin.sdk.message;

/** Stand-in for the push SDK's command result; the app only names the type. */
public class GTCmdMessage {
}
