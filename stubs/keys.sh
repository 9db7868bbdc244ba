#!/usr/bin/env bash
# placeholder until the stand-ins land
mkdir -p "$1"
