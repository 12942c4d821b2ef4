#!/bin/bash
# Builds the sample package (sample-tools.spec) from the files of stubs/image with rpmbuild and
# records it in this machine's rpm database without installing its files, so that `rpm -q -a`
# lists it and `rpm -q -l` lists its files.
set -e
here=$(cd "$(dirname "$0")" && pwd)
top=$(mktemp -d)
rpmbuild -bb --quiet --define "_topdir $top" --define "image $here/../image" "$here/sample-tools.spec"
rpm -i --justdb --nodeps --force-debian --replacepkgs "$top"/RPMS/noarch/sample-tools-1.0-1.noarch.rpm
rm -rf "$top"
