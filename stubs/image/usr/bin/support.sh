#!/bin/sh
# Sample support script of the sample image.
echo "thin client support"
