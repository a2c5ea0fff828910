package com.xc.hdscreen.utils.facebook;

/**
 * Facebook sign-in. LoginActivity only holds a field of this type; its button shows a
 * "being developed" message, so nothing here is called.
 */
public class FaceBookLogin {
}
