package com.tv.qsmart

import app.di2.BaseApplication

/**
 * The application: BaseApplication builds and injects the Hilt singleton component.
 */
class App : BaseApplication()
