/*
 * Takes all behaviour from the support FileProvider unchanged, giving the app a provider class of
 * its own.
 */
package com.fennetor.proton;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
